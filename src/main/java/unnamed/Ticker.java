package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text that scrolls from right to left, shown by a form below its title.
 */
public class Ticker extends LabelItem {

	/**
	 * scrolling speed in pixels per second
	 */
	private static final int SPEED = 40;

	/**
	 * how far the text moved in from the right edge, in pixels
	 */
	private int position;

	/**
	 * milliseconds not yet turned into movement
	 */
	private long pendingTime;

	private int textWidth;

	/**
	 * Creates a ticker.
	 *
	 * @param text the text
	 * @param style the style
	 */
	public Ticker (String text, LayoutData style) {
		super(null, text, style);
	}

	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		Font f = this.font != null ? this.font : Font.getDefaultFont();
		this.textWidth = this.text == null ? 0 : f.stringWidth(this.text);
		this.rowExtent = this.textWidth;
		this.contentWidth = lineWidth;
		this.contentHeight = f.getHeight();
	}

	public void animate (long timeDelta, AnimationState state) {
		if (this.textWidth == 0 || this.contentWidth == 0 || !this.shown) {
			return;
		}
		this.pendingTime += timeDelta;
		int step = (int) (this.pendingTime * SPEED / 1000);
		if (step > 0) {
			this.pendingTime -= step * 1000L / SPEED;
			this.position += step;
			if (this.position > this.contentWidth + this.textWidth) {
				this.position = 0;
			}
			state.requestRepaint();
		}
	}

	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (this.text != null) {
			g.drawString(this.text, rightBorder - this.position, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
