package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item showing text, wrapped into lines with {@link TextUtil}. Style keys: 150 wraps the text
 * (default on; off means a single line), 369 limits the number of lines, 400 is put at the end of
 * the last line when lines were cut (default "...").
 */
public class LabelItem extends FormItem {

	/**
	 * the text
	 */
	protected String text;

	/**
	 * the wrapped lines of the last layout
	 */
	protected String[] lines;

	/**
	 * the widths of {@link #lines}
	 */
	protected int[] lineWidths;

	/**
	 * whether the text is wrapped (style key 150)
	 */
	private boolean wrap = true;

	/**
	 * the line limit of the style (key 369)
	 */
	private int styleMaxLines = Integer.MAX_VALUE;

	/**
	 * the line limit set with {@link #setMaxLines(int)}, 0 for none
	 */
	private int maxLines;

	/**
	 * the text put after the last line when lines were cut (key 400)
	 */
	private String appendix;

	/**
	 * Creates a text item that cannot be selected unless it gets commands.
	 *
	 * @param name the element name, may be null
	 * @param text the text, may be null
	 * @param style the style, may be null
	 */
	public LabelItem (String name, String text, LayoutData style) {
		this(name, text, 0, style);
	}

	/**
	 * Creates a text item.
	 *
	 * @param name the element name, may be null
	 * @param text the text, may be null
	 * @param actionMode 0 for an item that cannot be selected, other values for a selectable one
	 * @param style the style, may be null
	 */
	public LabelItem (String name, String text, int actionMode, LayoutData style) {
		super(name, style);
		this.text = text;
		this.actionMode = actionMode;
	}

	/**
	 * @return the text
	 */
	public String getLabel () {
		return this.text;
	}

	/**
	 * @return the text
	 */
	public String getText () {
		return this.text;
	}

	/**
	 * Replaces the text.
	 *
	 * @param text the new text, may be null
	 */
	public void setText (String text) {
		this.text = text;
		requestRelayout();
	}

	/**
	 * Replaces the text and, when given, the item's own style.
	 *
	 * @param text the new text, may be null
	 * @param style the new style, null keeps the current one
	 */
	public void setText (String text, LayoutData style) {
		this.text = text;
		if (style != null) {
			setStyle(style);
		} else {
			requestRelayout();
		}
	}

	/**
	 * Limits the number of lines; the style's limit no longer counts.
	 *
	 * @param maxLines the limit, 0 to use the style's limit again
	 */
	public void setMaxLines (int maxLines) {
		this.maxLines = maxLines;
		requestRelayout();
	}

	protected void resetStyle () {
		super.resetStyle();
		this.wrap = true;
		this.styleMaxLines = Integer.MAX_VALUE;
		this.appendix = null;
	}

	public void applyStyle (LayoutData style) {
		super.applyStyle(style);
		if (style == null) {
			return;
		}
		Object value = style.get(150);
		if (value instanceof Boolean) {
			this.wrap = ((Boolean) value).booleanValue();
		}
		Integer limit = style.getInteger(369);
		if (limit != null && limit.intValue() > 0) {
			this.styleMaxLines = limit.intValue();
		}
		String suffix = style.getAttribute(400);
		if (suffix != null) {
			this.appendix = suffix;
		}
	}

	protected String getTypeName () {
		return "label";
	}

	/**
	 * Wraps the text for the given widths.
	 */
	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		Font f = this.font != null ? this.font : Font.getDefaultFont();
		if (this.text == null || this.text.length() == 0) {
			this.lines = new String[0];
			this.lineWidths = new int[0];
			this.contentWidth = 0;
			this.contentHeight = 0;
			this.rowExtent = 0;
			this.cachedLayout = this.lines;
			return;
		}
		int limit = this.maxLines > 0 ? this.maxLines : this.styleMaxLines;
		if (!this.wrap) {
			limit = 1;
		}
		LineCollector collector = new LineCollector();
		if (lineWidth <= 0 || firstLineWidth <= 0) {
			collector.add(this.text, f.stringWidth(this.text));
		} else {
			TextUtil.wrapInto(this.text, f, firstLineWidth, lineWidth, limit, this.appendix, 0, collector);
		}
		int count = collector.size();
		this.lines = collector.toArray();
		this.lineWidths = new int[count];
		int widest = 0;
		for (int i = 0; i < count; i++) {
			int w = f.stringWidth(this.lines[i]);
			this.lineWidths[i] = w;
			if (w > widest) {
				widest = w;
			}
		}
		if (lineWidth > 0 && widest > lineWidth) {
			widest = lineWidth;
		}
		this.contentWidth = widest;
		this.rowExtent = widest;
		this.contentHeight = count * f.getHeight();
		this.cachedLayout = this.lines;
	}

	/**
	 * Paints the lines, each aligned by the layout flags between the borders.
	 */
	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		String[] lines = this.lines;
		// Without a text, lines of an earlier layout are not painted (an image item may skip
		// the text layout).
		if (lines == null || this.text == null) {
			return;
		}
		Font f = g.getFont();
		int lineHeight = f.getHeight();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(leftBorder, y, rightBorder - leftBorder, lines.length * lineHeight);
		for (int i = 0; i < lines.length; i++) {
			int lineX = x;
			int w = i < this.lineWidths.length ? this.lineWidths[i] : f.stringWidth(lines[i]);
			if (isHorizontallyCentered()) {
				lineX = leftBorder + (rightBorder - leftBorder - w) / 2;
			} else if (this.rightAligned) {
				lineX = rightBorder - w;
			}
			g.drawString(lines[i], lineX, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public String toString () {
		return this.text;
	}
}
