package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A plain rectangular border of the given thickness.
 */
public class Stroke extends Border {

	/**
	 * Creates a stroke border.
	 *
	 * @param color the color in 0xRRGGBB format
	 * @param width the thickness in pixels
	 */
	public Stroke(int color, int width) {
		super(color, width);
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(this.color);
		for (int i = 0; i < this.borderWidth; i++) {
			g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
	}
}
