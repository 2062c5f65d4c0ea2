package unnamed;

/**
 * An entry of the user's data (contact, app or group): a recipient with a display name.
 */
public interface ImsyItem extends Recipient {

	/**
	 * Returns the name shown for this item, never null.
	 */
	String getImsyName();

	/**
	 * Orders items by name.
	 */
	int compareTo(ImsyItem o);
}
