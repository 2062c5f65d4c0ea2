package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A translucent background: one 0xAARRGGBB color blended over what lies below it.
 */
public class TranslucentFill extends Drawable {
	private final int argb;
	private int[] row;

	/**
	 * Creates a translucent background.
	 *
	 * @param argb the color with its alpha in the top byte
	 */
	public TranslucentFill(int argb) {
		this.argb = argb;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (this.row == null || this.row.length < width) {
			this.row = new int[width];
			for (int i = 0; i < width; i++) {
				this.row[i] = this.argb;
			}
		}
		for (int i = 0; i < height; i++) {
			g.drawRGB(this.row, 0, width, x, y + i, width, 1, true);
		}
	}
}
