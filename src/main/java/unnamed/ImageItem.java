package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item that can hold both text and image.
 */
public class ImageItem extends LabelItem {

	/**
	 * the internal image
	 */
	protected Image image;

	/**
	 * the position of the image relative to the label: Graphics.LEFT, RIGHT, TOP (above) or
	 * BOTTOM (below); default is LEFT
	 */
	protected int layout = Graphics.LEFT;

	/**
	 * height of the image item, including the label spacing
	 */
	protected int imageHeight;

	/**
	 * width of the image item, including the label spacing
	 */
	protected int imageWidth;

	/**
	 * the vertical alignment offset of the text label
	 */
	protected int alignOffset;

	/**
	 * whether the label is laid out and painted
	 */
	protected boolean showLabel = true;

	/**
	 * The X for drawing image
	 */
	protected int imageX;

	/**
	 * The Y for drawing image
	 */
	protected int imageY;

	/**
	 * image which is switched to when a style is applied
	 */
	private Image originalImage;

	/**
	 * the image replaced by the original image, restored when the style is removed
	 */
	private Image savedImage;

	/**
	 * Creates a new ImageItem with the given label and image, using default layout.
	 *
	 * @param label the ImageItem's label
	 * @param image the Image to be used in this ImageItem
	 */
	public ImageItem (String label, Image image) {
		this(null, label, image, null);
	}

	/**
	 * Creates a new ImageItem with the given label, image and style.
	 *
	 * @param label the ImageItem's label
	 * @param image the Image to be used in this ImageItem
	 * @param style the style information, if specified,
	 */
	public ImageItem (String label, Image image,
							LayoutData style) {
		this(null, label, image, style);
	}

	/**
	 * Creates a new ImageItem with the given name, label, image and style.
	 *
	 * @param name the element name
	 * @param label the ImageItem's label
	 * @param image the Image to be used in this ImageItem, may be null
	 * @param style the style information, if specified,
	 */
	public ImageItem (String name, String label,
			Image image, LayoutData style) {
		super(name, label, 3, style);
		if (image != null) {
			setImage(image);
		}
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	protected String getTypeName () {
		return "icon";
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		// Without an image, only the label is laid out, and only when showLabel is set. Otherwise
		// the item takes no space.
		if (this.image == null) {
			if (this.showLabel) {
				super.layoutContent(firstLineWidth, lineWidth, availHeight);
				this.alignOffset = 0;
			} else {

				this.contentWidth = 0;
				this.contentHeight = 0;
			}

			return;
		}
		int dWidth = this.image.getWidth();
		int dHeight = this.image.getHeight();
		this.imageWidth = dWidth;
		this.imageHeight = dHeight;

		// for vertical image layout
		int verticalOffset = 0;
		boolean useText = getLabel() != null;

		// Any layout other than LEFT or RIGHT stacks image and label vertically. That includes TOP,
		// BOTTOM, the HCENTER | VCENTER set from style value 4, and any value from setLayout.
		if ((this.layout != Graphics.LEFT) && (this.layout != Graphics.RIGHT)) {
			// image above or below the label
			if (this.showLabel && useText) {
				// Spacing is added only when a label is shown, and imageHeight then includes it.
				dHeight += this.verticalSpacing;
				this.imageHeight = dHeight;
				super.layoutContent(firstLineWidth, lineWidth, availHeight);
			} else {
				this.contentHeight = 0;
				this.contentWidth = 0;
			}

			// When stacked, the heights add up and the width is the wider of image and label.
			this.contentHeight += dHeight;

			if (dWidth > this.contentWidth) {
				this.contentWidth = dWidth;
			}

		} else {

			if (this.showLabel && useText) {
				// Side by side, imageWidth then includes horizontalSpacing.
				dWidth += this.horizontalSpacing;
				this.imageWidth = dWidth;
				firstLineWidth = firstLineWidth - dWidth;
				int textLineWidth = lineWidth - dWidth;

				if (textLineWidth <= 0) {
					textLineWidth += dWidth;
				}

				super.layoutContent(firstLineWidth, textLineWidth, availHeight);
			} else {
				this.contentWidth = 0;
				this.contentHeight = dHeight;
			}

			// The taller of image and label sets the height, and the shorter one is aligned within
			// it. 0x30 covers Graphics.TOP | Graphics.BOTTOM, and both or neither means centered.
			// Example: a 40-pixel image beside a centered 20-pixel label gives alignOffset 10.
			if (dHeight > this.contentHeight) {
				// apply layout for vertical
				int vl = this.alignFlags & 0x30;

				if ((vl == (Graphics.TOP | Graphics.BOTTOM)) || (vl == 0)) {
					this.alignOffset = (dHeight - this.contentHeight) / 2;
				} else if (vl == Graphics.BOTTOM) {
					this.alignOffset = dHeight - this.contentHeight;
				} else {
					this.alignOffset = 0;
				}

				this.contentHeight = dHeight;
			} else if (this.contentHeight > dHeight) {
				this.alignOffset = 0;

				// apply layout for vertical
				int vl = this.alignFlags & 0x30;

				if ((vl == (Graphics.TOP | Graphics.BOTTOM)) || (vl == 0)) {
					verticalOffset = (this.contentHeight - dHeight) / 2;
				} else if (vl == Graphics.BOTTOM) {
					verticalOffset = this.contentHeight - dHeight;
				} else {
					verticalOffset = 0;
				}
			} else {
				this.alignOffset = 0;
			}

			// With expandWidth, the width comes from the reduced firstLineWidth, and the image width
			// is added back below.
			if (this.expandWidth && useText) {
				this.contentWidth = firstLineWidth;
			}

			this.contentWidth += dWidth;
		}

		int imageXOrigin = 0;

		// Layout RIGHT puts the image after the label and spacing, and layout LEFT puts it at 0.
		// Otherwise the image is centered, e.g. width 100 and image 40 give 30, and layout BOTTOM
		// moves it to the bottom.
		if ((useText) && (this.layout == Graphics.RIGHT)) {
			imageXOrigin = (this.contentWidth - dWidth) + this.horizontalSpacing;
		} else if ((useText) && (this.layout == Graphics.LEFT)) {
			imageXOrigin = 0;
		} else {
			imageXOrigin = (this.contentWidth - dWidth) >> 1;

			if (this.layout == Graphics.BOTTOM) {
				verticalOffset += this.contentHeight - dHeight;
			}
		}

		this.imageX = imageXOrigin;
		this.imageY = verticalOffset;
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	protected void adjustToWidth (int width) {
		// Stacked layouts, or no label layout, recenter the image by half the extra width, e.g.
		// width 120 over a content width of 100 adds 10. Layout RIGHT pins the image to the right
		// edge.
		if ((this.layout == Graphics.TOP) || (this.layout == Graphics.BOTTOM) ||
				(this.labelLayout == null)) {
			int dx = width - this.contentWidth;
			this.imageX = this.imageX + (dx / 2);
		} else if (this.layout == Graphics.RIGHT) {
			this.imageX = width - this.imageWidth;
		}

		super.adjustToWidth(width);
	}

	public void paint (int x, int y, int leftBorder, int rightBorder, Graphics graphics) {

		if (this.image != null) {

			// The image is drawn first. The label is then painted beside or below it using the
			// offsets from layout.
			graphics.drawImage(this.image,
				x + this.imageX, y + this.imageY, Graphics.LEFT | Graphics.TOP);

			if (this.layout == Graphics.LEFT) {
				x = x + this.imageWidth;
				leftBorder = leftBorder + this.imageWidth;
				y = y + this.alignOffset;
			} else if (this.layout == Graphics.RIGHT) {
				rightBorder = rightBorder - this.imageWidth;
				y = y + this.alignOffset;
			} else if (this.layout == Graphics.TOP) {
				y = y + this.imageHeight;
			}
		}

		// The label is painted only when showLabel is set.
		if (this.showLabel) {

			super.paint(x, y, leftBorder, rightBorder, graphics);
		}
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void applyStyle (LayoutData style) {
		// The style integer at 7 maps 0..4 to layouts LEFT, RIGHT, TOP, BOTTOM and
		// HCENTER | VCENTER, and other values leave the layout unchanged. The layout is set before
		// super.applyStyle runs.
		Integer layoutObj = style.getInteger(7);

		if (layoutObj != null) {
			switch (layoutObj.intValue())
				{
			case 0:
				this.layout = Graphics.LEFT;

				break;

			case 1:
				this.layout = Graphics.RIGHT;

				break;

			case 2:
				this.layout = Graphics.TOP;

				break;

			case 3:
				this.layout = Graphics.BOTTOM;

				break;

			case 4:
				this.layout = Graphics.HCENTER | Graphics.VCENTER;

				break;

			default:
				break;
				}
		}

		super.applyStyle(style);
	}

	@Override
	public void applyStyleFlagged (LayoutData style, boolean reset) {
		super.applyStyleFlagged(style, reset);
	}

	/**
	 * Sets the image. Setting the image to null is used if no image is to be displayed.
	 *
	 * @param image the image to be referenced by the item. Value can be {@code null}.
	 */
	public void setImage (Image image) {
		setImageWithAttributes(image, null);
	}

	/**
	 * Sets the image with extended layout attributes. Setting the image to null is used
	 * if no image is to be displayed.
	 *
	 * @param image the image to be referenced by the item. Value can be {@code null}.
	 * @param style optional style to apply, may be {@code null}.
	 */
	public void setImageWithAttributes (Image image,
			LayoutData style) {
		// Nothing happens for the same image without a new style. A given style is applied before
		// the image is stored.
		if ((image != this.image) ||
				((style != null) && (style != this.currentStyle))) {
			if (style != null) {
				applyStyle(style);
			}

			this.image = image;

			// Relayout is requested only for a laid-out item with a non-null image, when a style
			// was given or the size differs from the stored imageWidth and imageHeight. Otherwise
			// a shown item is only repainted, including when the image is null.
			if (isLaidOut() &&
					(image != null) &&
					((style != null) ||
					 (this.imageWidth != image.getWidth()) ||
					 (this.imageHeight != image.getHeight()))) {
				// the container of ImageItem require re-layout

				requestRelayout();
			} else if (this.shown) {
				requestRepaint();
			}
		}
	}

	/**
	 * Specifies how the image and text label contained in the ImageItem should be laid
	 * out.
	 *
	 * @param layout the image position value
	 */
	public void setLayout (int layout) {
		this.layout = layout;
		invalidate(false);
	}

	protected void onStyleRemoved (LayoutData style) {
		// restore the image replaced when the style was applied
		if (this.savedImage != null) {
			setImage(this.savedImage);
		}

		super.onStyleRemoved(style);
	}

	protected LayoutData resolveStyle (LayoutData style,
			int paintFlags) {
		if ((this.originalImage != null) && (this.image != this.originalImage)) {
			// whenever original image is specified,
			// first switch back to the original one

			this.savedImage = this.image;

			setImage(this.originalImage);
		}

		return super.resolveStyle(style, paintFlags);
	}
}
