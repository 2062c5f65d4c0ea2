package unnamed;

/**
 * Collects wrapped lines of text together with their pixel widths.
 */
public class LineCollector {

	/**
	 * the lines
	 */
	private final ObjectList lines = new ObjectList(4);

	/**
	 * the widths of the lines, same order
	 */
	private int[] widths = new int[4];

	/**
	 * Appends a line.
	 *
	 * @param line the text of the line
	 * @param width its width in pixels
	 */
	public void add (String line, int width) {
		int index = this.lines.size();
		if (index == this.widths.length) {
			int[] grown = new int[index * 2];
			System.arraycopy(this.widths, 0, grown, 0, index);
			this.widths = grown;
		}
		this.widths[index] = width;
		this.lines.add(line);
	}

	/**
	 * Returns a line.
	 *
	 * @param index the line number
	 * @return the text of the line
	 */
	public String get (int index) {
		return (String) this.lines.get(index);
	}

	/**
	 * Returns the width of a line.
	 *
	 * @param index the line number
	 * @return its width in pixels
	 */
	public int widthAt (int index) {
		if (index < 0 || index >= this.lines.size()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return this.widths[index];
	}

	/**
	 * Replaces a line.
	 *
	 * @param index the line number
	 * @param line the new text
	 * @param width its width in pixels
	 */
	public void set (int index, String line, int width) {
		this.lines.set(index, line);
		this.widths[index] = width;
	}

	/**
	 * Returns the number of lines.
	 *
	 * @return the number of lines
	 */
	public int size () {
		return this.lines.size();
	}

	/**
	 * Removes a line.
	 *
	 * @param index the line number
	 */
	public void removeAt (int index) {
		this.lines.removeAt(index);
		System.arraycopy(this.widths, index + 1, this.widths, index, this.lines.size() - index);
	}

	/**
	 * Returns the lines as an array.
	 *
	 * @return the lines
	 */
	public String[] toArray () {
		return (String[]) this.lines.toArray(new String[this.lines.size()]);
	}
}
