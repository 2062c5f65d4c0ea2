package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shadow along the right and bottom edges of an area. The right shadow starts
 * offsetY pixels below the top, the bottom shadow offsetX pixels right of the left edge,
 * so that it clears rounded corners.
 */
public class Shadow extends Border {
	private final int offsetX;
	private final int offsetY;

	/**
	 * Creates a shadow.
	 *
	 * @param color the color in 0xRRGGBB format
	 * @param width the thickness in pixels
	 * @param offsetX where the bottom shadow starts, from the left edge
	 * @param offsetY where the right shadow starts, from the top edge
	 */
	public Shadow(int color, int width, int offsetX, int offsetY) {
		super(color, width);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(this.color);
		int right = x + width - this.borderWidth;
		int bottom = y + height - this.borderWidth;
		int top = y + Math.min(this.offsetY, height);
		int left = x + Math.min(this.offsetX, width);
		g.fillRect(right, top, this.borderWidth, y + height - top);
		g.fillRect(left, bottom, x + width - left, this.borderWidth);
	}
}
