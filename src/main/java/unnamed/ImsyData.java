package unnamed;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.telrono.imsy.ImsyAppln;
import com.telrono.imsy.ImsyContact;
import com.telrono.imsy.ImsyGroup;
import com.telrono.imsy.ImsyMidlet;
import com.telrono.imsy.ImsyMsg;

/**
 * Look-ups over the midlet's usersData (contacts, apps and groups in one Vector), plus small
 * formatting helpers. init must run before the look-ups; until then they find nothing.
 */
public final class ImsyData {
	private static ImsyMidlet midlet = null;
	private static final Random random = new Random();

	private ImsyData() {
	}

	/**
	 * Keeps the midlet whose usersData and display are used.
	 */
	public static void init(ImsyMidlet m) {
		midlet = m;
	}

	private static Vector users() {
		return (null == midlet || null == midlet.usersData) ? new Vector() : midlet.usersData;
	}

	/**
	 * Returns the contact whose phone-book number is exactly number, or null.
	 */
	public static ImsyContact contactByNumber(String number) {
		if (null == number) {
			return null;
		}
		Vector users = users();
		for (int i = 0; i < users.size(); i++) {
			Object o = users.elementAt(i);
			if (o instanceof ImsyContact && number.equals(((ImsyContact) o).number)) {
				return (ImsyContact) o;
			}
		}
		return null;
	}

	/**
	 * Returns the contact with this msisdn (compared ignoring case), or null.
	 */
	public static ImsyContact contactByMsisdn(String msisdn) {
		if (null == msisdn) {
			return null;
		}
		Vector users = users();
		for (int i = 0; i < users.size(); i++) {
			Object o = users.elementAt(i);
			if (o instanceof ImsyContact && msisdn.equalsIgnoreCase(((ImsyContact) o).msisdn)) {
				return (ImsyContact) o;
			}
		}
		return null;
	}

	/**
	 * Returns the app with this id, or null.
	 */
	public static ImsyAppln appById(String appId) {
		if (null == appId) {
			return null;
		}
		Vector users = users();
		for (int i = 0; i < users.size(); i++) {
			Object o = users.elementAt(i);
			if (o instanceof ImsyAppln && appId.equals(((ImsyAppln) o).appId)) {
				return (ImsyAppln) o;
			}
		}
		return null;
	}

	/**
	 * Returns the group with this id, or null.
	 */
	public static ImsyGroup groupById(String groupId) {
		if (null == groupId) {
			return null;
		}
		Vector users = users();
		for (int i = 0; i < users.size(); i++) {
			Object o = users.elementAt(i);
			if (o instanceof ImsyGroup && groupId.equals(((ImsyGroup) o).groupId)) {
				return (ImsyGroup) o;
			}
		}
		return null;
	}

	/**
	 * Returns every contact, sorted by name.
	 */
	public static Vector allContacts() {
		Vector contacts = new Vector();
		Vector users = users();
		for (int i = 0; i < users.size(); i++) {
			Object o = users.elementAt(i);
			if (o instanceof ImsyContact) {
				insertSorted(contacts, (ImsyItem) o);
			}
		}
		return contacts;
	}

	/**
	 * Returns the apps in items, sorted by name.
	 */
	public static Vector appsOf(Vector items) {
		Vector apps = new Vector();
		for (int i = 0; null != items && i < items.size(); i++) {
			Object o = items.elementAt(i);
			if (o instanceof ImsyAppln) {
				insertSorted(apps, (ImsyItem) o);
			}
		}
		return apps;
	}

	/**
	 * Returns the groups in items that the user is a member of, sorted by name. A group the user
	 * has left stays in usersData but is not listed.
	 */
	public static Vector groupsOf(Vector items) {
		Vector groups = new Vector();
		for (int i = 0; null != items && i < items.size(); i++) {
			Object o = items.elementAt(i);
			if (o instanceof ImsyGroup) {
				ImsyGroup g = (ImsyGroup) o;
				if (null != g.iAmMember && g.iAmMember.booleanValue()) {
					insertSorted(groups, g);
				}
			}
		}
		return groups;
	}

	/**
	 * Returns the contacts who use Imsy and can be added to group: not already members and not
	 * the user (selfMsisdn). Each msisdn is listed once, sorted by name.
	 */
	public static Vector nonMembers(ImsyGroup group, String selfMsisdn) {
		Vector result = new Vector();
		Vector seen = new Vector();
		Vector contacts = allContacts();
		for (int i = 0; i < contacts.size(); i++) {
			ImsyContact c = (ImsyContact) contacts.elementAt(i);
			if (null == c.msisdn || null == c.isImsyUser || !c.isImsyUser.booleanValue()) {
				continue;
			}
			if (c.msisdn.equalsIgnoreCase(selfMsisdn) || seen.contains(c.msisdn)) {
				continue;
			}
			if (null != group && null != group.msisdns && group.msisdns.contains(c.msisdn)) {
				continue;
			}
			seen.addElement(c.msisdn);
			result.addElement(c);
		}
		return result;
	}

	/**
	 * Returns true when no contact has this msisdn yet. Such a sender or group member is then
	 * recorded as a contact (an Imsy user named by its formatted msisdn, its number being number,
	 * or the msisdn when number is null), so replies can reach it and the next contacts sync uploads the number and learns the
	 * name. The user's own msisdn and null are never new.
	 */
	public static boolean addContactIfNew(String msisdn, String number) {
		if (null == msisdn || 0 == msisdn.length() || null == midlet || null == midlet.usersData) {
			return false;
		}
		if (null != midlet.cdata && msisdn.equalsIgnoreCase(midlet.cdata.getMsisdn())) {
			return false;
		}
		if (null != contactByMsisdn(msisdn)) {
			return false;
		}
		midlet.usersData.addElement(new ImsyContact(msisdn, null == number ? msisdn : number,
				formatPhone(ImsyMsg.BPARTY_TYPE_USER, msisdn), new Boolean(true), null));
		return true;
	}

	/**
	 * A message came from app appId. An app not known yet is recorded (named by its id, enabled),
	 * so its conversation can be opened and answered; the next apps sync replaces it.
	 */
	public static void noteAppMessage(String appId) {
		if (null == appId || null == midlet || null == midlet.usersData || null != appById(appId)) {
			return;
		}
		midlet.usersData.addElement(new ImsyAppln(appId, appId, null, null, new Boolean(true), null,
				null, null, new Boolean(true), 0));
	}

	/**
	 * A message came from msisdn in group groupId. A known group that does not list the sender
	 * yet gets it as a member.
	 */
	public static void noteGroupMessage(String groupId, String msisdn) {
		ImsyGroup g = groupById(groupId);
		if (null == g || null == msisdn || 0 == msisdn.length()) {
			return;
		}
		if (null != midlet.cdata && msisdn.equalsIgnoreCase(midlet.cdata.getMsisdn())) {
			return;
		}
		if (null == g.msisdns) {
			g.msisdns = new Vector();
		}
		if (!g.msisdns.contains(msisdn)) {
			g.msisdns.addElement(msisdn);
		}
	}

	/**
	 * Tells the user that messages arrived: vibrates and flashes the backlight.
	 */
	public static void notifyUnread() {
		if (null == midlet) {
			return;
		}
		javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(midlet);
		display.vibrate(500);
		display.flashBacklight(500);
	}

	/**
	 * Returns the bytes of a stored attachment, or null when it is not stored or cannot be read.
	 */
	public static byte[] attachBytes(String attachId) {
		if (null == midlet || -1 == midlet.indexOfAttach(attachId)) {
			return null;
		}
		try {
			FileConnection fc = (FileConnection) Connector.open(midlet.cdata.attachDir + attachId, Connector.READ);
			DataInputStream in = fc.openDataInputStream();
			byte[] bytes = new byte[(int) fc.fileSize()];
			in.readFully(bytes);
			in.close();
			fc.close();
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves usersData.
	 */
	public static void flush() {
		if (null != midlet) {
			midlet.saveUsersDB();
		}
	}

	/**
	 * Formats a time for lists: "HH:MM" when it is today, otherwise "DD/MM".
	 */
	public static String formatTime(long ms) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		Calendar then = Calendar.getInstance();
		then.setTime(new Date(ms));
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH)) {
			return twoDigits(then.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(then.get(Calendar.MINUTE));
		}
		return twoDigits(then.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigits(then.get(Calendar.MONTH) + 1);
	}

	private static String twoDigits(int n) {
		return (n < 10 ? "0" : "") + n;
	}

	/**
	 * Formats a user's msisdn for display: when it starts with the user's own country prefix, a
	 * space follows the prefix ("+44 7700900123"); other msisdns and ids of other types are shown
	 * as they are. null gives "".
	 */
	public static String formatPhone(int type, String msisdn) {
		if (null == msisdn) {
			return "";
		}
		if (ImsyMsg.BPARTY_TYPE_USER != type || null == midlet || null == midlet.cdata) {
			return msisdn;
		}
		String cc = midlet.cdata.getCc();
		if (null != cc && cc.length() > 0 && msisdn.length() > cc.length() && msisdn.startsWith(cc)) {
			return cc + " " + msisdn.substring(cc.length());
		}
		return msisdn;
	}

	/**
	 * Returns n random letters and digits.
	 */
	public static String randomString(int n) {
		final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer buffer = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			buffer.append(chars.charAt((random.nextInt() & 0x7FFFFFFF) % chars.length()));
		}
		return buffer.toString();
	}

	/**
	 * Inserts item into the name-sorted list, after any item with an equal name.
	 */
	static void insertSorted(Vector sorted, ImsyItem item) {
		int i = sorted.size();
		while (i > 0 && ((ImsyItem) sorted.elementAt(i - 1)).compareTo(item) > 0) {
			i--;
		}
		sorted.insertElementAt(item, i);
	}
}
