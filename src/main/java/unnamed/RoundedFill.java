package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A background filled with one color as a rectangle with rounded corners.
 */
public class RoundedFill extends Drawable {
	/** the fill color */
	protected final int color;
	/** the horizontal diameter of the corner arcs */
	protected final int arcWidth;
	/** the vertical diameter of the corner arcs */
	protected final int arcHeight;

	/**
	 * Creates a rounded background.
	 *
	 * @param color the fill color in 0xRRGGBB format
	 * @param arcWidth the horizontal diameter of the corner arcs
	 * @param arcHeight the vertical diameter of the corner arcs
	 */
	public RoundedFill(int color, int arcWidth, int arcHeight) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(this.color);
		g.fillRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
	}
}
