package unnamed;

/**
 * A style: a name, lcdui Item.LAYOUT_* flags, a background, a border and attributes by numeric key.
 * The keys that items read:
 * <ul>
 * <li>1 focused style (LayoutData), 2 style of a nested item, 3 label style</li>
 * <li>32713 margin, -2 margin left, -3 margin right, -4 margin top, -5 margin bottom</li>
 * <li>-6 padding, -7 padding left, -8 padding right, -9 padding top, -10 padding bottom</li>
 * <li>-11 horizontal spacing, -12 vertical spacing (Dimension)</li>
 * <li>-14 font style, -15 font size, -16 font face (Integer, lcdui Font constants), -17 font colour
 * (Color)</li>
 * <li>58 / 226 minimum width, 144 / 227 minimum height (Dimension)</li>
 * <li>150 wrap text (ON/OFF), 369 maximum lines (Integer), 400 text shown after the last line
 * when lines were cut (String)</li>
 * <li>116 popup screen shown over the previous one (ON/OFF), 123 scroll bar width (Integer)</li>
 * </ul>
 */
public class LayoutData {

	/** attribute value for a switched-on flag */
	public static final Boolean ON = Boolean.TRUE;

	/** attribute value for a switched-off flag */
	public static final Boolean OFF = Boolean.FALSE;

	/**
	 * the name of the style
	 */
	public final String name;

	/**
	 * the lcdui Item.LAYOUT_* flags
	 */
	public int layout;

	/**
	 * the layout given at construction; {@link #init()} restores it
	 */
	private final int initialLayout;

	/**
	 * the background, or null
	 */
	public final Drawable background;

	/**
	 * the border, or null
	 */
	public final Border border;

	private final short[] keys;

	private final Object[] values;

	/**
	 * Creates a style.
	 *
	 * @param name the name
	 * @param layout the lcdui Item.LAYOUT_* flags
	 * @param background the background, may be null
	 * @param border the border, may be null
	 * @param keys the attribute keys, may be null
	 * @param values the attribute values, same order as the keys
	 */
	public LayoutData (String name, int layout, Drawable background, Border border,
			short[] keys, Object[] values) {
		this.name = name;
		this.layout = layout;
		this.initialLayout = layout;
		this.background = background;
		this.border = border;
		this.keys = keys != null ? keys : new short[0];
		this.values = values != null ? values : new Object[0];
	}

	/**
	 * Returns the value stored under a key.
	 *
	 * @param key the attribute key
	 * @return the value, or null
	 */
	public Object get (int key) {
		for (int i = 0; i < this.keys.length; i++) {
			if (this.keys[i] == key) {
				return this.values[i];
			}
		}
		return null;
	}

	/**
	 * Returns the Integer stored under a key.
	 *
	 * @param key the attribute key
	 * @return the value, or null when there is none or it is not an Integer
	 */
	public Integer getInteger (int key) {
		Object value = get(key);
		return value instanceof Integer ? (Integer) value : null;
	}

	/**
	 * Returns the String stored under a key.
	 *
	 * @param key the attribute key
	 * @return the value, or null when there is none or it is not a String
	 */
	public String getAttribute (int key) {
		Object value = get(key);
		return value instanceof String ? (String) value : null;
	}

	/**
	 * Returns the Dimension stored under a key.
	 *
	 * @param key the attribute key
	 * @return the value, or null when there is none or it is not a Dimension
	 */
	public Dimension getDimension (int key) {
		Object value = get(key);
		return value instanceof Dimension ? (Dimension) value : null;
	}

	/**
	 * Returns a flag stored under a key.
	 *
	 * @param key the attribute key
	 * @param defaultValue the result when the key is not set
	 * @return true for ON, false for OFF
	 */
	public boolean isOn (int key, boolean defaultValue) {
		Object value = get(key);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return defaultValue;
	}

	/**
	 * @return the layout flags
	 */
	public int getAlignment () {
		return this.layout;
	}

	/**
	 * Replaces the layout flags.
	 *
	 * @param alignment the new lcdui Item.LAYOUT_* flags
	 */
	public void setAlignment (int alignment) {
		this.layout = alignment;
	}

	/**
	 * Restores the style as it was constructed.
	 */
	public void init () {
		this.layout = this.initialLayout;
	}

	public String toString () {
		return this.name;
	}
}
