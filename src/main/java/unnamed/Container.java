package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that measures and paints its content itself, e.g. from several child items. Subclasses
 * give the width they need ({@link #getMinContentWidth}), the height for a width
 * ({@link #getContentHeight}) and paint the content with the origin at its top left corner
 * ({@link #paintContent}).
 */
public abstract class Container extends FormItem {

	/**
	 * vertical space between the parts of the content (style key -12)
	 */
	protected int gap;

	/**
	 * Creates a container.
	 *
	 * @param name the element name, may be null
	 * @param style the style, may be null
	 */
	public Container (String name, LayoutData style) {
		super(name, style);
	}

	/**
	 * Returns the width the content needs.
	 *
	 * @param availWidth the width available for the content
	 * @return the needed width
	 */
	protected abstract int getMinContentWidth (int availWidth);

	/**
	 * Returns the height of the content at a width.
	 *
	 * @param availWidth the content width
	 * @return the content height
	 */
	protected abstract int getContentHeight (int availWidth);

	/**
	 * Paints the content; the graphics origin is the top left corner of the content.
	 *
	 * @param g the graphics
	 * @param areaWidth the content width
	 * @param areaHeight the content height
	 */
	protected abstract void paintContent (Graphics g, int areaWidth, int areaHeight);

	public void applyStyle (LayoutData style) {
		super.applyStyle(style);
		this.gap = this.verticalSpacing;
	}

	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		this.contentWidth = Math.min(getMinContentWidth(lineWidth), lineWidth);
		this.contentHeight = getContentHeight(this.contentWidth);
	}

	protected void adjustToWidth (int width) {
		super.adjustToWidth(width);
		this.contentHeight = getContentHeight(width);
	}

	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		g.translate(x, y);
		paintContent(g, rightBorder - leftBorder, this.contentHeight);
		g.translate(-x, -y);
	}
}
