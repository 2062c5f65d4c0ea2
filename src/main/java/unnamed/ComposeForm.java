package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import com.telrono.imsy.ImsyAppln;
import com.telrono.imsy.ImsyContact;
import com.telrono.imsy.ImsyMsg;

/**
 * Form for a new message: the recipient, the text and an optional picture. The recipient is chosen
 * from the contacts who use Imsy, the user's groups and the enabled apps, or is fixed when the form
 * is opened for one (e.g. a reply).
 */
public class ComposeForm extends BaseForm implements UiActionListener {

	/**
	 * Attached only to the recipient choice; opens its list.
	 */
	private final Command selectCommand = new Command("Select", Command.ITEM, 0);

	/**
	 * the display, which shows the recipient list
	 */
	private final Display screenNavigator;

	/**
	 * the recipient choice, null when the recipient is fixed
	 */
	private final ChoiceList recipientChoice;

	/**
	 * the recipients offered; element i is option i of the choice
	 */
	private final Vector recipients = new Vector();

	/**
	 * the fixed recipient, or null
	 */
	private final Recipient recipient;

	/**
	 * the message being forwarded, or null
	 */
	private final ImsyMsg forwardMsg;

	/**
	 * the screen commands taken off while a picture is attached
	 */
	private final Vector swappedCommands = new Vector();

	/**
	 * the text of the message
	 */
	public final TextInputField messageField;

	/**
	 * the attached picture's item, null when there is no picture
	 */
	public ImageItem pictureItem;

	/**
	 * the attached picture as encoded bytes, null when there is no picture
	 */
	public byte[] pictureBytes;

	/**
	 * Creates the form.
	 *
	 * @param screenNavigator the display, which shows the recipient list
	 * @param usersData the user's contacts, apps and groups
	 * @param title the title
	 * @param forwardMsg a message whose text and picture are forwarded, or null
	 * @param recipient the fixed recipient, or null to let the user choose
	 */
	public ComposeForm (Display screenNavigator, Vector usersData, String title, ImsyMsg forwardMsg,
			Recipient recipient) {
		super(title, StyleCatalog.createMsgFormStyle);
		this.screenNavigator = screenNavigator;
		this.forwardMsg = forwardMsg;
		this.recipient = recipient;
		if (null != recipient) {
			this.recipientChoice = null;
			append(new LabelItem(null, "To: " + nameOf(recipient), StyleCatalog.fromStyle));
		} else {
			this.recipientChoice = new ChoiceList("To ", null, 3, StyleCatalog.fromStyle);
			this.recipientChoice.addCommand(this.selectCommand);
			this.recipientChoice.setCommandListener(this);
			addRecipients(usersData);
			for (int i = 0; i < this.recipients.size(); i++) {
				this.recipientChoice.appendOption(labelOf((ImsyItem) this.recipients.elementAt(i)), null,
					StyleCatalog.recipientOptionStyle);
			}
			append(this.recipientChoice);
		}
		this.messageField = new TextInputField("", null == forwardMsg ? null : forwardMsg.msgText, 1000, TextField.ANY,
			StyleCatalog.inputStyle);
		this.messageField.setHint("Message", StyleCatalog.helpTextStyle);
		append(this.messageField);
		// A forwarded message's picture comes along as it is stored.
		if (null != forwardMsg && null != forwardMsg.attachId) {
			byte[] bytes = ImsyData.attachBytes(forwardMsg.attachId);
			if (null != bytes) {
				setPicture(bytes, null, null);
			}
		}
	}

	/**
	 * Fills the recipient list: contacts who use Imsy (each msisdn once), then the user's groups,
	 * then the enabled apps, each part sorted by name.
	 */
	private void addRecipients (Vector usersData) {
		Vector contacts = new Vector();
		Vector numbers = new Vector();
		for (int i = 0; null != usersData && i < usersData.size(); i++) {
			Object o = usersData.elementAt(i);
			if (!(o instanceof ImsyContact)) {
				continue;
			}
			ImsyContact c = (ImsyContact) o;
			if (null == c.msisdn || null == c.isImsyUser || !c.isImsyUser.booleanValue()
					|| numbers.contains(c.msisdn)) {
				continue;
			}
			numbers.addElement(c.msisdn);
			ImsyData.insertSorted(contacts, c);
		}
		for (int i = 0; i < contacts.size(); i++) {
			this.recipients.addElement(contacts.elementAt(i));
		}
		Vector groups = ImsyData.groupsOf(usersData);
		for (int i = 0; i < groups.size(); i++) {
			this.recipients.addElement(groups.elementAt(i));
		}
		Vector apps = ImsyData.appsOf(usersData);
		for (int i = 0; i < apps.size(); i++) {
			ImsyAppln a = (ImsyAppln) apps.elementAt(i);
			if (null != a.isRegistered && a.isRegistered.booleanValue()) {
				this.recipients.addElement(a);
			}
		}
	}

	/**
	 * @return the text of a recipient's option: the name, marked for groups and apps
	 */
	private static String labelOf (ImsyItem item) {
		if (ImsyMsg.BPARTY_TYPE_APP == item.getType()) {
			return item.getImsyName() + " (app)";
		}
		if (ImsyMsg.BPARTY_TYPE_GROUP == item.getType()) {
			return item.getImsyName() + " (group)";
		}
		return item.getImsyName();
	}

	/**
	 * @return the name of a recipient
	 */
	private static String nameOf (Recipient r) {
		if (r instanceof ImsyItem) {
			return ((ImsyItem) r).getImsyName();
		}
		return DataUtil.getDisplayName(r.getType(), r.getIId());
	}

	/**
	 * @return the recipient: the fixed one, else the chosen one, or null when none is chosen
	 */
	public Recipient getRecipient () {
		if (null != this.recipient) {
			return this.recipient;
		}
		int index = this.recipientChoice.getSelectedIndex();
		if (index < 0 || index >= this.recipients.size()) {
			return null;
		}
		return (Recipient) this.recipients.elementAt(index);
	}

	/**
	 * @return true when the form was opened for a fixed recipient, e.g. from a conversation
	 */
	public boolean isFromThread () {
		return null != this.recipient;
	}

	/**
	 * @return true when the form forwards a message
	 */
	public boolean isFromAttachment () {
		return null != this.forwardMsg;
	}

	/**
	 * Attaches a picture or takes it away, and swaps the picture commands: while a picture is
	 * attached the form offers removeCommand instead of its other commands of the same type (the
	 * add-picture command); when the picture goes, those come back (addOrTakeCommand when there
	 * were none).
	 *
	 * @param bytes the encoded picture, null to take the picture away
	 * @param addOrTakeCommand the command that added the picture, or the one to add a picture again
	 * @param removeCommand the command that takes the picture away
	 */
	public void setPicture (byte[] bytes, Command addOrTakeCommand, Command removeCommand) {
		if (null != this.pictureItem) {
			for (int i = size() - 1; i >= 0; i--) {
				if (getItem(i) == this.pictureItem) {
					deleteItem(i);
				}
			}
			this.pictureItem = null;
		}
		this.pictureBytes = bytes;
		if (null != bytes) {
			Image image = null;
			try {
				image = Image.createImage(bytes, 0, bytes.length);
				image = AttachmentView.fit(image, this.screenNavigator.getWidth() * 9 / 10,
					this.screenNavigator.getHeight() / 2);
			} catch (Exception e) {
				image = null;
			}
			this.pictureItem = new ImageItem(null, null == image ? "Picture" : null, image,
				StyleCatalog.fromCameraStyle);
			append(this.pictureItem);
			for (int i = this.commands.size() - 1; null != removeCommand && i >= 0; i--) {
				Command c = (Command) this.commands.get(i);
				if (c != removeCommand && c.getCommandType() == removeCommand.getCommandType()) {
					removeCommand(c);
					this.swappedCommands.addElement(c);
				}
			}
			if (null != removeCommand) {
				addCommand(removeCommand);
			}
		} else {
			removeCommand(removeCommand);
			if (this.swappedCommands.isEmpty() && null != addOrTakeCommand) {
				this.swappedCommands.addElement(addOrTakeCommand);
			}
			for (int i = this.swappedCommands.size() - 1; i >= 0; i--) {
				addCommand((Command) this.swappedCommands.elementAt(i));
			}
			this.swappedCommands.removeAllElements();
		}
	}

	/**
	 * Only the select command of the recipient choice is handled: it opens the list.
	 */
	public void commandAction (Command command, FormItem origin) {
		if (origin == this.recipientChoice) {
			this.recipientChoice.open(this.screenNavigator);
		}
	}
}
