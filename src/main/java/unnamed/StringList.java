package unnamed;

/**
 * A growing list, mostly of strings.
 */
public class StringList extends ObjectList {

	/**
	 * Creates an empty list.
	 */
	public StringList () {
		super(10);
	}
}
