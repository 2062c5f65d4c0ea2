package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A background with rounded corners and an outline of its own color.
 */
public class RoundedBorder extends RoundedFill {
	private final int borderColor;
	private final int borderWidth;

	/**
	 * Creates a rounded background with an outline.
	 *
	 * @param color the fill color in 0xRRGGBB format
	 * @param arcWidth the horizontal diameter of the corner arcs
	 * @param arcHeight the vertical diameter of the corner arcs
	 * @param borderColor the outline color
	 * @param borderWidth the outline thickness in pixels
	 */
	public RoundedBorder(int color, int arcWidth, int arcHeight, int borderColor,
			int borderWidth) {
		super(color, arcWidth, arcHeight);
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		super.paint(x, y, width, height, g);
		g.setColor(this.borderColor);
		for (int i = 0; i < this.borderWidth; i++) {
			g.drawRoundRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i,
					this.arcWidth, this.arcHeight);
		}
	}
}
