package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the groups list: the group's title and, below it, who is in it.
 */
public class GroupItem extends Container {

	/**
	 * the title
	 */
	private final LabelItem titleItem;

	/**
	 * who is in the group
	 */
	private final LabelItem summaryItem;

	/**
	 * Creates a row.
	 *
	 * @param title the title, e.g. the name with the number of members
	 * @param summary the members
	 * @param style the style of the row
	 */
	public GroupItem (String title, String summary, LayoutData style) {
		super(null, style);
		this.titleItem = new LabelItem(null, title, StyleCatalog.imsyItemHeadlineStyle);
		this.summaryItem = new LabelItem(null, summary, StyleCatalog.imsyItemTextStyle);
	}

	/**
	 * {@inheritDoc }
	 */
	protected int getMinContentWidth (int availWidth) {
		return availWidth;
	}

	/**
	 * {@inheritDoc }
	 */
	protected int getContentHeight (int availWidth) {
		int availHeight = screenHeight();
		return this.titleItem.measureHeight(availWidth, availWidth, availHeight) + this.gap
			+ this.summaryItem.measureHeight(availWidth, availWidth, availHeight);
	}

	/**
	 * {@inheritDoc }
	 */
	protected void paintContent (Graphics g, int areaWidth, int areaHeight) {
		this.titleItem.paint(0, 0, 0, areaWidth, g);
		this.summaryItem.paint(0, this.titleItem.height + this.gap, 0, areaWidth, g);
	}
}
