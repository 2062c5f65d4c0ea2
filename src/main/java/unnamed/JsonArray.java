package unnamed;

import java.util.Vector;

/**
 * A JSON array as JsonParser reads it; elements may be null.
 */
public class JsonArray {
	private final Vector elements = new Vector();

	public int size() {
		return this.elements.size();
	}

	/**
	 * Returns element i: a String, TextPart (number), Boolean, JsonArray, JsonObject or null.
	 */
	public Object get(int i) {
		return this.elements.elementAt(i);
	}

	void add(Object value) {
		this.elements.addElement(value);
	}
}
