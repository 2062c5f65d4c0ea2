package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A border: paints along the edges of an item's area, inside it.
 */
public abstract class Border {
	/** the color of the border */
	protected final int color;
	/** the thickness of the border in pixels */
	protected final int borderWidth;

	/**
	 * Creates a border.
	 *
	 * @param color the color in 0xRRGGBB format
	 * @param borderWidth the thickness in pixels
	 */
	protected Border(int color, int borderWidth) {
		this.color = color;
		this.borderWidth = borderWidth;
	}

	/**
	 * Paints this border along the edges of the given area.
	 *
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width of the area
	 * @param height the height of the area
	 * @param g the graphics to paint on
	 */
	public abstract void paint(int x, int y, int width, int height, Graphics g);

	/**
	 * @return the thickness of this border in pixels
	 */
	public int getBorderWidth() {
		return this.borderWidth;
	}
}
