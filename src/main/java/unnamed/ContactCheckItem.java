package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row that can be checked and unchecked: a check box, an optional image and a text. FIRE or a
 * tap toggles it. Style keys 9 and 10 name the image drawn in a checked and an unchecked box
 * ("none" for no image); the box itself is always drawn.
 */
public class ContactCheckItem extends LabelItem {

	/**
	 * the size of the check box in pixels
	 */
	private static final int BOX_SIZE = 12;

	/**
	 * the image shown between box and text, or null
	 */
	private final Image image;

	/**
	 * whether the row is checked
	 */
	private boolean checked;

	/**
	 * the images of the style for the checked and the unchecked box, or null
	 */
	private Image checkedImage, uncheckedImage;

	/**
	 * Creates a row.
	 *
	 * @param text the text
	 * @param image an image shown before the text, may be null
	 * @param type the kind of list the row belongs to (ListForm's list type); every row is checked
	 *            on its own whatever the kind
	 * @param style the style of the row
	 */
	public ContactCheckItem (String text, Image image, int type, LayoutData style) {
		super(null, text, 1, style);
		this.image = image;
	}

	/**
	 * @return true when the row is checked
	 */
	public boolean isChecked () {
		return this.checked;
	}

	/**
	 * Checks or unchecks the row.
	 *
	 * @param checked true to check it
	 */
	public void setChecked (boolean checked) {
		this.checked = checked;
		requestRepaint();
	}

	/**
	 * {@inheritDoc }
	 */
	protected void resetStyle () {
		super.resetStyle();
		this.checkedImage = null;
		this.uncheckedImage = null;
	}

	/**
	 * {@inheritDoc }
	 */
	public void applyStyle (LayoutData style) {
		super.applyStyle(style);
		if (style == null) {
			return;
		}
		if (style.getAttribute(9) != null) {
			this.checkedImage = loadImage(style.getAttribute(9));
		}
		if (style.getAttribute(10) != null) {
			this.uncheckedImage = loadImage(style.getAttribute(10));
		}
	}

	/**
	 * @return the image at a location of the MIDlet jar, null for "none" or when it cannot be loaded
	 */
	private static Image loadImage (String location) {
		if ("none".equals(location)) {
			return null;
		}
		try {
			return StyleCatalog.loadImage(location, null, true);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the width taken by the box and the image before the text
	 */
	private int getIndent () {
		int indent = BOX_SIZE + this.horizontalSpacing;
		if (this.image != null) {
			indent += this.image.getWidth() + this.horizontalSpacing;
		}
		return indent;
	}

	/**
	 * {@inheritDoc }
	 */
	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		int indent = getIndent();
		super.layoutContent(Math.max(firstLineWidth - indent, 1), Math.max(lineWidth - indent, 1), availHeight);
		this.contentWidth += indent;
		int height = Math.max(BOX_SIZE, this.image != null ? this.image.getHeight() : 0);
		if (this.contentHeight < height) {
			this.contentHeight = height;
		}
	}

	/**
	 * {@inheritDoc }
	 */
	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		int color = g.getColor();
		int boxY = y + (this.contentHeight - BOX_SIZE) / 2;
		g.setColor(0xFFFFFF);
		g.fillRect(x, boxY, BOX_SIZE, BOX_SIZE);
		g.setColor(0x808080);
		g.drawRect(x, boxY, BOX_SIZE - 1, BOX_SIZE - 1);
		if (this.checked) {
			g.setColor(0x3B5998);
			g.drawLine(x + 2, boxY + 6, x + 4, boxY + 9);
			g.drawLine(x + 2, boxY + 5, x + 4, boxY + 8);
			g.drawLine(x + 4, boxY + 9, x + 9, boxY + 2);
			g.drawLine(x + 4, boxY + 8, x + 9, boxY + 1);
		}
		Image boxImage = this.checked ? this.checkedImage : this.uncheckedImage;
		if (boxImage != null) {
			g.drawImage(boxImage, x + BOX_SIZE / 2, boxY + BOX_SIZE / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		int textX = x + BOX_SIZE + this.horizontalSpacing;
		if (this.image != null) {
			g.drawImage(this.image, textX, y + (this.contentHeight - this.image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			textX += this.image.getWidth() + this.horizontalSpacing;
		}
		g.setColor(color);
		int textY = y + (this.contentHeight - (this.lines != null ? this.lines.length : 0) * g.getFont().getHeight()) / 2;
		super.paintItem(textX, textY, textX, rightBorder, g);
	}

	/**
	 * Takes the select key, which toggles the row when released.
	 */
	protected boolean handleKeyPressed (int keyCode, int gameAction) {
		return isSelect(keyCode, gameAction) || super.handleKeyPressed(keyCode, gameAction);
	}

	/**
	 * Toggles the row on the select key.
	 */
	protected boolean handleKeyReleased (int keyCode, int gameAction) {
		if (isSelect(keyCode, gameAction)) {
			setChecked(!this.checked);
			return true;
		}
		return super.handleKeyReleased(keyCode, gameAction);
	}

	/**
	 * @return true for the select key of the row's screen
	 */
	private boolean isSelect (int keyCode, int gameAction) {
		NamedElement screen = getOwner();
		return screen != null ? screen.isSelectKey(keyCode, gameAction)
			: gameAction == Canvas.FIRE;
	}
}
