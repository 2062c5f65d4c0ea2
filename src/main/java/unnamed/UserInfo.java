package unnamed;

/**
 * The details a user enters to register: name, local phone number and country prefix.
 */
public class UserInfo {
	private final String name;
	private final String phoneNumber;
	private final String countryCode;

	/**
	 * Holds the three values as given; any of them may be null.
	 */
	public UserInfo(String name, String phoneNumber, String countryCode) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.countryCode = countryCode;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the number without the country prefix.
	 */
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	/**
	 * Returns the country prefix such as "+44", or null when none was chosen.
	 */
	public String getCountryCode() {
		return this.countryCode;
	}
}
