package unnamed;

import java.util.Vector;

/**
 * Name/value pairs in the order they were put. A name may appear more than once (for example one
 * "member" per group member); get returns the first value.
 */
public class ParamMap {
	private final Vector names = new Vector();
	private final Vector values = new Vector();

	/**
	 * Adds a pair at the end; an existing pair with the same name stays.
	 */
	public void put(String name, String value) {
		this.names.addElement(name);
		this.values.addElement(value);
	}

	/**
	 * Returns the value of the first pair with this name, or null.
	 */
	public String get(String name) {
		int i = this.names.indexOf(name);
		return (-1 == i ? null : (String) this.values.elementAt(i));
	}

	/**
	 * Returns the number of pairs, repeats included.
	 */
	public int size() {
		return this.names.size();
	}

	/**
	 * Returns the name of pair i.
	 */
	String nameAt(int i) {
		return (String) this.names.elementAt(i);
	}

	/**
	 * Returns the value of pair i.
	 */
	String valueAt(int i) {
		return (String) this.values.elementAt(i);
	}

	/**
	 * Iterates over the names, each once, in the order they were first put.
	 */
	public StringIterator keys() {
		final Vector distinct = new Vector();
		for (int i = 0; i < this.names.size(); i++) {
			Object name = this.names.elementAt(i);
			if (!distinct.contains(name)) {
				distinct.addElement(name);
			}
		}
		return new StringIterator() {
			private int next = 0;

			public boolean hasNext() {
				return this.next < distinct.size();
			}

			public String next() {
				return (String) distinct.elementAt(this.next++);
			}
		};
	}
}
