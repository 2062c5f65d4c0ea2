package unnamed;

/**
 * A value that can write its text into a buffer.
 */
public interface TextAppendable {

	/**
	 * Appends the text of this value to the given buffer.
	 *
	 * @param buffer the buffer that receives the text
	 */
	void appendTo (StringBuffer buffer);
}
