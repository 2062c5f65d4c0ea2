package unnamed;

/**
 * A length in a style: either a fixed number of pixels or a percentage of the space that
 * is available when it is resolved.
 */
public class Dimension {
	private final int value;
	private final boolean percent;

	/**
	 * Creates a dimension.
	 *
	 * @param value the number of pixels, or the percentage when percent is true
	 * @param percent true when the value is a percentage of the available space
	 */
	public Dimension(int value, boolean percent) {
		this.value = value;
		this.percent = percent;
	}

	/**
	 * Resolves this dimension against the available space.
	 *
	 * @param available the available space in pixels
	 * @return the given percentage of available, or the fixed value
	 */
	public int resolve(int available) {
		if (this.percent) {
			return (available * this.value) / 100;
		}
		return this.value;
	}

	/**
	 * @return the value as given, pixels or percent
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * @return true when the value is a percentage
	 */
	public boolean isPercent() {
		return this.percent;
	}
}
