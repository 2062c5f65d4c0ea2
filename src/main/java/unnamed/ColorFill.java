package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A background filled with one color.
 */
public class ColorFill extends Drawable {
	private final Color color;

	/**
	 * Creates a solid background.
	 *
	 * @param color the fill color
	 */
	public ColorFill(Color color) {
		this.color = color;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(this.color.getColor());
		g.fillRect(x, y, width, height);
	}
}
