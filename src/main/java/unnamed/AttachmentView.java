package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrono.imsy.ImsyMsg;

/**
 * Shows one message: the sender's name with the time on the first line, the text, the picture with
 * an optional caption beside it and, for the user's own messages, the delivery status. The picture
 * is scaled down to the width of the view and, when the picture style sets them, to a maximum width
 * (key 467) and height (key 466).
 */
public class AttachmentView extends Container {

	/**
	 * the message shown
	 */
	protected final ImsyMsg msg;

	/**
	 * the sender's name
	 */
	private final LabelItem nameItem;

	/**
	 * the time the message was sent or received
	 */
	private final LabelItem timeItem;

	/**
	 * the text of the message, null when it has none
	 */
	private final LabelItem textItem;

	/**
	 * the picture and its caption
	 */
	private final ImageItem pictureItem;

	/**
	 * the delivery status, null for incoming messages
	 */
	private final LabelItem statusItem;

	/**
	 * the style of the picture item; keys 467 and 466 limit the picture's size
	 */
	private final LayoutData pictureStyle;

	/**
	 * the picture as given, null for none
	 */
	private Image image;

	/**
	 * the caption shown beside the picture, null for none
	 */
	private String caption;

	/**
	 * the picture scaled for {@link #scaledWidth}, or null
	 */
	private Image scaledImage;

	/**
	 * the maximum width {@link #scaledImage} was made for
	 */
	private int scaledWidth;

	/**
	 * the width of the name and the height of the first line at the last layout
	 */
	private int nameWidth, headerHeight;

	/**
	 * Creates the view of a message.
	 *
	 * @param msg the message
	 * @param image the picture, null for none (yet)
	 * @param style the style of the view
	 * @param pictureStyle the style of the picture and its caption
	 */
	public AttachmentView (ImsyMsg msg, Image image, LayoutData style, LayoutData pictureStyle) {
		super(null, style);
		this.msg = msg;
		this.pictureStyle = pictureStyle;
		this.nameItem = new LabelItem(null, msg.getImsyName(), StyleCatalog.imsyItemHeadlineStyle);
		this.timeItem = new LabelItem(null, ImsyData.formatTime(msg.updTime), StyleCatalog.imsyItemTsStyle);
		if (msg.msgText != null && msg.msgText.length() > 0) {
			this.textItem = new LabelItem(null, msg.msgText, StyleCatalog.convItemTextStyle);
		} else {
			this.textItem = null;
		}
		this.pictureItem = new ImageItem(null, null, null, pictureStyle);
		if (msg.outgoing != null && msg.outgoing.booleanValue()) {
			this.statusItem = new LabelItem(null, null, StyleCatalog.imsyItemTsLeftStyle);
		} else {
			this.statusItem = null;
		}
		updateStatus();
		this.image = image;
		if (image == null && msg.doesHaveAttach()) {
			this.caption = "Loading picture...";
		}
	}

	/**
	 * Shows a picture.
	 *
	 * @param image the picture, null for none
	 */
	public void setImage (Image image) {
		this.image = image;
		this.scaledImage = null;
		requestRelayout();
	}

	/**
	 * Shows a caption beside the picture.
	 *
	 * @param caption the caption, null for none
	 */
	public void setCaption (String caption) {
		this.caption = caption;
		requestRelayout();
	}

	/**
	 * Reads the delivery status of the message again.
	 */
	protected void updateStatus () {
		if (this.statusItem != null) {
			this.statusItem.text = this.msg.getStatusAsText();
			this.statusItem.invalidate(false);
		}
	}

	/**
	 * @return true when a picture or a caption is shown
	 */
	private boolean hasPicture () {
		return this.image != null || this.caption != null;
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
		this.timeItem.measureHeight(availWidth, availWidth, availHeight);
		this.nameWidth = Math.max(availWidth - this.timeItem.width - this.horizontalSpacing, 0);
		this.headerHeight = Math.max(this.nameItem.measureHeight(this.nameWidth, this.nameWidth, availHeight),
			this.timeItem.height);
		int height = this.headerHeight;
		if (this.textItem != null) {
			height += this.gap + this.textItem.measureHeight(availWidth, availWidth, availHeight);
		}
		if (hasPicture()) {
			preparePicture(availWidth);
			height += this.gap + this.pictureItem.measureHeight(availWidth, availWidth, availHeight);
		}
		if (this.statusItem != null) {
			height += this.gap + this.statusItem.measureHeight(availWidth, availWidth, availHeight);
		}
		return height;
	}

	/**
	 * Hands the picture item the picture scaled for the width, and the caption.
	 */
	private void preparePicture (int availWidth) {
		Image shown = null;
		if (this.image != null) {
			int maxWidth = availWidth - 2 * (inset(-6, availWidth) + inset(32713, availWidth));
			Dimension max = this.pictureStyle != null ? this.pictureStyle.getDimension(467) : null;
			if (max != null) {
				maxWidth = Math.min(maxWidth, max.resolve(availWidth));
			}
			if (this.scaledImage == null || this.scaledWidth != maxWidth) {
				max = this.pictureStyle != null ? this.pictureStyle.getDimension(466) : null;
				this.scaledImage = fit(this.image, maxWidth, max != null ? max.resolve(screenHeight()) : 0);
				this.scaledWidth = maxWidth;
			}
			shown = this.scaledImage;
		}
		this.pictureItem.invalidate(false);
		this.pictureItem.text = this.caption;
		this.pictureItem.setImage(shown);
	}

	/**
	 * @return the picture style's value for a key, in pixels, 0 when it is not set
	 */
	private int inset (int key, int availWidth) {
		Dimension d = this.pictureStyle != null ? this.pictureStyle.getDimension(key) : null;
		return d != null ? d.resolve(availWidth) : 0;
	}

	/**
	 * Scales a picture down, keeping its proportions, so that it fits a maximum size.
	 *
	 * @param source the picture
	 * @param maxWidth the maximum width, 0 or less for none
	 * @param maxHeight the maximum height, 0 or less for none
	 * @return the picture itself when it fits, else a scaled copy
	 */
	static Image fit (Image source, int maxWidth, int maxHeight) {
		int w = source.getWidth();
		int h = source.getHeight();
		int tw = w;
		int th = h;
		if (maxWidth > 0 && tw > maxWidth) {
			th = th * maxWidth / tw;
			tw = maxWidth;
		}
		if (maxHeight > 0 && th > maxHeight) {
			tw = tw * maxHeight / th;
			th = maxHeight;
		}
		tw = Math.max(tw, 1);
		th = Math.max(th, 1);
		if (tw == w && th == h) {
			return source;
		}
		int[] row = new int[w];
		int[] pixels = new int[tw * th];
		for (int y = 0; y < th; y++) {
			source.getRGB(row, 0, w, 0, y * h / th, w, 1);
			for (int x = 0; x < tw; x++) {
				pixels[y * tw + x] = row[x * w / tw];
			}
		}
		return Image.createRGBImage(pixels, tw, th, true);
	}

	/**
	 * {@inheritDoc }
	 */
	protected void paintContent (Graphics g, int areaWidth, int areaHeight) {
		this.nameItem.paint(0, 0, 0, this.nameWidth, g);
		this.timeItem.paint(0, 0, 0, areaWidth, g);
		int top = this.headerHeight;
		if (this.textItem != null) {
			top += this.gap;
			this.textItem.paint(0, top, 0, areaWidth, g);
			top += this.textItem.height;
		}
		if (hasPicture()) {
			top += this.gap;
			this.pictureItem.paint(0, top, 0, areaWidth, g);
			top += this.pictureItem.height;
		}
		if (this.statusItem != null) {
			top += this.gap;
			this.statusItem.paint(0, top, 0, areaWidth, g);
		}
	}
}
