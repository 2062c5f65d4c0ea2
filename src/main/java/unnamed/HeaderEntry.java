package unnamed;

/**
 * A name and a value kept together, with the object they belong to.
 */
public class HeaderEntry {

	/**
	 * the object this entry belongs to
	 */
	public final Object owner;

	/**
	 * the name of the entry
	 */
	public final String name;

	/**
	 * the value of the entry
	 */
	public final String value;

	/**
	 * Creates an entry.
	 *
	 * @param owner the object this entry belongs to
	 * @param name the name
	 * @param value the value
	 */
	public HeaderEntry (Object owner, String name, String value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}

	public String toString () {
		return this.name + ": " + this.value;
	}
}
