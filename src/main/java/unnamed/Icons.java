package unnamed;

/**
 * A style value that marks an element as a row of icons.
 */
public class Icons {
	/**
	 * Creates the marker value.
	 */
	public Icons() {
	}
}
