package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A background that runs from one color at the top to another at the bottom.
 */
public class Gradient extends Drawable {
	private final int top;
	private final int bottom;
	private final int strokeStyle;
	private int[] colors;

	/**
	 * Creates a vertical gradient.
	 *
	 * @param top the color of the first row
	 * @param bottom the color of the last row
	 * @param strokeStyle the lcdui stroke style the rows are drawn with
	 */
	public Gradient(Color top, Color bottom, int strokeStyle) {
		this.top = top.getColor();
		this.bottom = bottom.getColor();
		this.strokeStyle = strokeStyle;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		if (this.colors == null || this.colors.length != height) {
			this.colors = ColorUtil.interpolateColors(this.top, this.bottom, height);
		}
		g.setStrokeStyle(this.strokeStyle);
		for (int i = 0; i < this.colors.length; i++) {
			g.setColor(this.colors[i]);
			g.drawLine(x, y + i, x + width - 1, y + i);
		}
		g.setStrokeStyle(Graphics.SOLID);
	}
}
