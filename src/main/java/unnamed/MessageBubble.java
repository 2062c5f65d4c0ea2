package unnamed;

import javax.microedition.lcdui.Image;

import com.telrono.imsy.ImsyMsg;

/**
 * The detail view of one message: sender, time, the whole text and the picture as large as the
 * screen allows.
 */
public class MessageBubble extends AttachmentView {

	/**
	 * Creates the view of a message.
	 *
	 * @param msg the message
	 * @param image the message's picture, null when it has none or it is not stored here
	 * @param style the style of the view
	 */
	public MessageBubble (ImsyMsg msg, Image image, LayoutData style) {
		super(msg, image, style, StyleCatalog.detailItemAttachStyle);
		if (image == null && msg.doesHaveAttach()) {
			setCaption("Picture not available");
		}
	}
}
