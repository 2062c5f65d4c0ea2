package unnamed;

import javax.microedition.lcdui.Graphics;

import com.telrono.imsy.ImsyMsg;

/**
 * A row showing a name with a phone number (or another value) below it.
 */
public class ContactItem extends Container {

	/**
	 * the name
	 */
	private final LabelItem nameItem;

	/**
	 * the phone number
	 */
	private final LabelItem numberItem;

	/**
	 * Creates a row.
	 *
	 * @param name the name
	 * @param msisdn the phone number, shown formatted; other values are shown as they are
	 * @param allowEdit whether the row can be selected even without commands
	 * @param style the style of the row
	 */
	public ContactItem (String name, String msisdn, boolean allowEdit, LayoutData style) {
		super(null, style);
		this.nameItem = new LabelItem(null, name, StyleCatalog.imsyItemHeadlineStyle);
		this.numberItem = new LabelItem(null, ImsyData.formatPhone(ImsyMsg.BPARTY_TYPE_USER, msisdn), StyleCatalog.imsyItemTsLeftStyle);
		this.actionMode = allowEdit ? 1 : 0;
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
		return this.nameItem.measureHeight(availWidth, availWidth, availHeight) + this.gap
			+ this.numberItem.measureHeight(availWidth, availWidth, availHeight);
	}

	/**
	 * {@inheritDoc }
	 */
	protected void paintContent (Graphics g, int areaWidth, int areaHeight) {
		this.nameItem.paint(0, 0, 0, areaWidth, g);
		this.numberItem.paint(0, this.nameItem.height + this.gap, 0, areaWidth, g);
	}
}
