package unnamed;

import java.util.Hashtable;

/**
 * A JSON object as JsonParser reads it. Members whose value is null are not kept, so get returns
 * null for them as for missing keys.
 */
public class JsonObject {
	private final Hashtable members = new Hashtable();

	/**
	 * Returns the value of key: a String, TextPart (number), Boolean, JsonArray, JsonObject or null.
	 */
	public Object get(String key) {
		return this.members.get(key);
	}

	/**
	 * Sets key to value; a later value for the same key replaces an earlier one.
	 */
	void put(String key, Object value) {
		if (null == value) {
			this.members.remove(key);
		} else {
			this.members.put(key, value);
		}
	}
}
