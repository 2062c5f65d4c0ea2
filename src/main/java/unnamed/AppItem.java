package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the apps list: the app's name with its price on the right, and its description below.
 */
public class AppItem extends Container {

	/**
	 * the name
	 */
	private final LabelItem nameItem;

	/**
	 * the price, on the right of the name
	 */
	private final LabelItem priceItem;

	/**
	 * the description
	 */
	private final LabelItem descriptionItem;

	/**
	 * the width of the name and the height of the first line at the last layout
	 */
	private int nameWidth, headerHeight;

	/**
	 * Creates a row.
	 *
	 * @param name the name
	 * @param description the description, may be null
	 * @param price the price, may be null
	 * @param style the style of the row
	 */
	public AppItem (String name, String description, String price, LayoutData style) {
		super(null, style);
		this.nameItem = new LabelItem(null, name, StyleCatalog.imsyItemHeadlineStyle);
		this.priceItem = new LabelItem(null, price, StyleCatalog.imsyItemTsStyle);
		this.descriptionItem = new LabelItem(null, description, StyleCatalog.appItemTextStyle);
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
		this.priceItem.measureHeight(availWidth, availWidth, availHeight);
		this.nameWidth = Math.max(availWidth - this.priceItem.width - this.horizontalSpacing, 0);
		this.headerHeight = Math.max(this.nameItem.measureHeight(this.nameWidth, this.nameWidth, availHeight),
			this.priceItem.height);
		int description = this.descriptionItem.measureHeight(availWidth, availWidth, availHeight);
		return description > 0 ? this.headerHeight + this.gap + description : this.headerHeight;
	}

	/**
	 * {@inheritDoc }
	 */
	protected void paintContent (Graphics g, int areaWidth, int areaHeight) {
		this.nameItem.paint(0, 0, 0, this.nameWidth, g);
		this.priceItem.paint(0, 0, 0, areaWidth, g);
		this.descriptionItem.paint(0, this.headerHeight + this.gap, 0, areaWidth, g);
	}
}
