package unnamed;

import com.telrono.imsy.ImsyMsg;

/**
 * A row of a conversation: one message with its sender, time, text, status and a small picture.
 * The picture arrives later when it still has to be fetched ({@link #getAttachmentView()}).
 */
public class ConvAttachItem extends AttachmentView {

	/**
	 * Creates the row of a message.
	 *
	 * @param msg the message
	 * @param style the style of the row
	 */
	public ConvAttachItem (ImsyMsg msg, LayoutData style) {
		super(msg, null, style, StyleCatalog.convItemAttachStyle);
	}

	/**
	 * @return the view that shows the message and takes its picture
	 */
	public AttachmentView getAttachmentView () {
		return this;
	}

	/**
	 * Reads the message's status again and lays the row out anew.
	 */
	public void refresh () {
		updateStatus();
		requestRelayout();
	}
}
