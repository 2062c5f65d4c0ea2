package unnamed;

/**
 * A color value in a style.
 */
public class Color {
	private final int rgb;

	/**
	 * Creates a color.
	 *
	 * @param rgb the color in 0xRRGGBB (or 0xAARRGGBB) format
	 * @param dynamic whether the color would follow the device's color scheme; the styles here
	 *            use fixed colors only
	 */
	public Color(int rgb, boolean dynamic) {
		this.rgb = rgb;
	}

	/**
	 * @return the color value
	 */
	public int getColor() {
		return this.rgb;
	}
}
