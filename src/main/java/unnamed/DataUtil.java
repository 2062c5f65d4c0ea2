package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.telrono.imsy.ImsyAppln;
import com.telrono.imsy.ImsyContact;
import com.telrono.imsy.ImsyGroup;
import com.telrono.imsy.ImsyMsg;

/**
 * Stream helpers for Persistable objects, and display names of users, apps and groups.
 */
public final class DataUtil {

	private DataUtil() {
	}

	/**
	 * Writes a string that may be null: a length of -1 for null, otherwise the length of its UTF-8
	 * bytes followed by the bytes.
	 */
	public static void writeString(String s, DataOutputStream os) throws IOException {
		if (null == s) {
			os.writeInt(-1);
			return;
		}
		byte[] bytes = s.getBytes("UTF-8");
		os.writeInt(bytes.length);
		os.write(bytes);
	}

	/**
	 * Reads a string written by writeString; null comes back as null.
	 */
	public static String readString(DataInputStream is) throws IOException {
		int length = is.readInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		is.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	/**
	 * Returns the name to show for a party: type 1 is a user known by msisdn (the contact's name,
	 * or the formatted number when there is no contact or it has no name), type 2 an app and type
	 * 3 a group (their name, or the id when unknown). A null id gives null.
	 */
	public static String getDisplayName(int type, String id) {
		if (null == id) {
			return null;
		}
		String name = null;
		if (ImsyMsg.BPARTY_TYPE_USER == type) {
			ImsyContact c = ImsyData.contactByMsisdn(id);
			if (null != c) {
				name = c.iname;
			}
			if (null == name || 0 == name.length()) {
				name = ImsyData.formatPhone(ImsyMsg.BPARTY_TYPE_USER, id);
			}
		} else if (ImsyMsg.BPARTY_TYPE_APP == type) {
			ImsyAppln a = ImsyData.appById(id);
			if (null != a) {
				name = a.iName;
			}
		} else if (ImsyMsg.BPARTY_TYPE_GROUP == type) {
			ImsyGroup g = ImsyData.groupById(id);
			if (null != g) {
				name = g.iname;
			}
		}
		return (null == name || 0 == name.length() ? id : name);
	}
}
