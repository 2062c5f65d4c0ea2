package unnamed;

/**
 * A style value that stands for "nothing set" where a key must still carry a value.
 */
public class EmptyValue {
	/**
	 * Creates the empty value.
	 */
	public EmptyValue() {
	}
}
