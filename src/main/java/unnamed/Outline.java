package unnamed;

/**
 * A rectangular outline around an area; paints like {@link Stroke}.
 */
public class Outline extends Stroke {

	/**
	 * Creates an outline.
	 *
	 * @param color the color in 0xRRGGBB format
	 * @param width the thickness in pixels
	 */
	public Outline(int color, int width) {
		super(color, width);
	}
}
