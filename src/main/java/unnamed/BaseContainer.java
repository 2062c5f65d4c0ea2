package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row item with an item on the left and one on the right, plus an item below the row in the
 * centre. Subclasses add items by overriding {@link #sizeItems} (measure the row) and
 * {@link #positionItems} (place the items below the row).
 */
public class BaseContainer extends FormItem {

	/**
	 * the screen this row belongs to
	 */
	protected NamedElement ancestor;

	/** the item at the left end of the row */
	protected FormItem leftItem;

	/** the item below the row */
	protected FormItem bottomItem;

	/** the item at the right end of the row */
	protected FormItem rightItem;

	/**
	 * Creates a row with empty items.
	 *
	 * @param ancestor the screen the row belongs to
	 * @param style the style of the row
	 */
	public BaseContainer (NamedElement ancestor, LayoutData style) {
		super(null, style);
		this.ancestor = ancestor;
		this.owner = ancestor;
		this.leftItem = adopt(new FormItem(null, null));
		this.bottomItem = adopt(new FormItem(null, null));
		this.rightItem = adopt(new FormItem(null, null));
	}

	/**
	 * Makes this row the parent of an item.
	 *
	 * @param item the item
	 * @return the item
	 */
	protected FormItem adopt (FormItem item) {
		item.parentContainer = this;
		return item;
	}

	/**
	 * Lays the row out again and repaints it.
	 */
	public void relayout () {
		requestRelayout();
	}

	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		this.rowExtent = 0;
		sizeItems(firstLineWidth, lineWidth, availHeight);
		positionItems(firstLineWidth, lineWidth, availHeight);
		this.contentWidth = lineWidth;
		this.contentHeight = Math.max(this.rowExtent, this.bottomItem.offsetY + this.bottomItem.height);
	}

	/**
	 * Measures the left and right items; the row gets the height of the taller one.
	 *
	 * @param firstLineWidth the width available for the first line
	 * @param lineWidth the available width
	 * @param availHeight the available height
	 */
	protected void sizeItems (int firstLineWidth, int lineWidth, int availHeight) {
		this.leftItem.measureHeight(lineWidth, lineWidth, availHeight);
		this.rightItem.measureHeight(lineWidth, lineWidth, availHeight);
		this.rowExtent = Math.max(this.leftItem.height, this.rightItem.height);
		this.leftItem.offsetX = 0;
		this.leftItem.offsetY = 0;
		this.rightItem.offsetX = lineWidth - this.rightItem.width;
		this.rightItem.offsetY = 0;
	}

	/**
	 * Places the centre item below the row.
	 *
	 * @param firstLineWidth the width available for the first line
	 * @param lineWidth the available width
	 * @param availHeight the available height
	 */
	protected void positionItems (int firstLineWidth, int lineWidth, int availHeight) {
		this.bottomItem.measureHeight(lineWidth, lineWidth, availHeight);
		this.bottomItem.offsetX = 0;
		this.bottomItem.offsetY = this.rowExtent;
	}

	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		paintChild(this.leftItem, x, y, g);
		paintChild(this.rightItem, x, y, g);
		paintChild(this.bottomItem, x, y, g);
	}

	private static void paintChild (FormItem item, int x, int y, Graphics g) {
		if (item.width > 0) {
			int left = x + item.offsetX;
			item.paint(left, y + item.offsetY, left, left + item.width, g);
		}
	}

	public void animate (long timeDelta, AnimationState state) {
		this.leftItem.animate(timeDelta, state);
		this.rightItem.animate(timeDelta, state);
		this.bottomItem.animate(timeDelta, state);
	}

	protected void show () {
		super.show();
		this.leftItem.show();
		this.rightItem.show();
		this.bottomItem.show();
	}

	protected void onHide () {
		super.onHide();
		this.leftItem.onHide();
		this.rightItem.onHide();
		this.bottomItem.onHide();
	}

	protected boolean handlePress (int x, int y) {
		if (this.locked) {
			return false;
		}
		return this.leftItem.handlePress(x, y) || this.rightItem.handlePress(x, y)
			|| this.bottomItem.handlePress(x, y) || super.handlePress(x, y);
	}

	protected boolean handleRelease (int x, int y) {
		if (this.locked) {
			return false;
		}
		return this.leftItem.handleRelease(x, y) || this.rightItem.handleRelease(x, y)
			|| this.bottomItem.handleRelease(x, y) || super.handleRelease(x, y);
	}

	protected boolean handleDrag (int x, int y) {
		if (this.locked) {
			return false;
		}
		return this.leftItem.handleDrag(x, y) || this.rightItem.handleDrag(x, y)
			|| this.bottomItem.handleDrag(x, y) || super.handleDrag(x, y);
	}

	protected String getTypeName () {
		return "container";
	}
}
