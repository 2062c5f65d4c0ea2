package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

import com.telrono.imsy.ImsyContact;

/**
 * Form for inviting a contact who does not use Imsy yet by SMS: the contact, chosen by name and
 * number, and the invitation text, which the user may change.
 */
public class InviteForm extends BaseForm implements UiActionListener {

	/**
	 * the invitation text the message field starts with
	 */
	private static final String INVITE_TEXT = "Hi! I use Imsy to send messages and pictures for free. Get it on your phone and message me there.";

	/**
	 * Attached only to the contact choice; opens its list.
	 */
	private final Command selectCommand = new Command("Select", Command.ITEM, 0);

	/**
	 * the display, which shows the contact list
	 */
	private final Display screenNavigator;

	/**
	 * the contact choice
	 */
	private final ChoiceList contactChoice;

	/**
	 * the contacts offered; element i is option i of the choice
	 */
	private final Vector contacts = new Vector();

	/**
	 * the invitation text
	 */
	public final TextInputField messageField;

	/**
	 * Creates the form.
	 *
	 * @param screenNavigator the display, which shows the contact list
	 * @param usersData the user's contacts, apps and groups
	 * @param title the title
	 */
	public InviteForm (Display screenNavigator, Vector usersData, String title) {
		super(title, StyleCatalog.createMsgFormStyle);
		this.screenNavigator = screenNavigator;
		this.contactChoice = new ChoiceList("To ", null, 3, StyleCatalog.fromStyle);
		this.contactChoice.addCommand(this.selectCommand);
		this.contactChoice.setCommandListener(this);
		addContacts(usersData);
		for (int i = 0; i < this.contacts.size(); i++) {
			ImsyContact c = (ImsyContact) this.contacts.elementAt(i);
			String number = null != c.number ? c.number : c.msisdn;
			this.contactChoice.appendOption(c.getImsyName() + " (" + number + ")", null,
				StyleCatalog.recipientOptionStyle);
		}
		append(this.contactChoice);
		this.messageField = new TextInputField("", INVITE_TEXT, 160, TextField.ANY, StyleCatalog.inputStyle);
		this.messageField.setHint("Message", StyleCatalog.helpTextStyle);
		append(this.messageField);
	}

	/**
	 * Fills the contact list with the contacts who do not use Imsy, each msisdn once, sorted by
	 * name.
	 */
	private void addContacts (Vector usersData) {
		Vector numbers = new Vector();
		for (int i = 0; null != usersData && i < usersData.size(); i++) {
			Object o = usersData.elementAt(i);
			if (!(o instanceof ImsyContact)) {
				continue;
			}
			ImsyContact c = (ImsyContact) o;
			if (null == c.msisdn || (null != c.isImsyUser && c.isImsyUser.booleanValue())
					|| numbers.contains(c.msisdn)) {
				continue;
			}
			numbers.addElement(c.msisdn);
			ImsyData.insertSorted(this.contacts, c);
		}
	}

	/**
	 * @return the chosen contact, or null when none is chosen
	 */
	public ImsyContact getSelectedContact () {
		int index = this.contactChoice.getSelectedIndex();
		if (index < 0 || index >= this.contacts.size()) {
			return null;
		}
		return (ImsyContact) this.contacts.elementAt(index);
	}

	/**
	 * Only the select command of the contact choice is handled: it opens the list.
	 */
	public void commandAction (Command command, FormItem origin) {
		if (origin == this.contactChoice) {
			this.contactChoice.open(this.screenNavigator);
		}
	}
}
