package unnamed;

/**
 * A screen listing items one below the other, with focus, scrolling, a title, an optional ticker
 * and application data.
 */
public class BaseForm extends NamedElement {

	/**
	 * the list holding the form's items
	 */
	protected final CommandList container;

	private Object data;

	/**
	 * the tabbed screen that shows this form as one of its tabs, or null
	 */
	TabbedForm tabs;

	/**
	 * Creates a form with the style registered as "form".
	 *
	 * @param title the title, null or empty for none
	 */
	public BaseForm (String title) {
		this(title, null);
	}

	/**
	 * Creates a form.
	 *
	 * @param title the title, null or empty for none
	 * @param style the style of the screen, null for the one registered as "form"
	 */
	public BaseForm (String title, LayoutData style) {
		super("form", true, style);
		this.container = new CommandList(true, this);
		this.container.fill = true;
		this.content = this.container;
		if (title != null) {
			setTitle(title, null);
		}
	}

	protected String getTypeName () {
		return "form";
	}

	/**
	 * Appends an item.
	 *
	 * @param item the item
	 */
	public void append (FormItem item) {
		this.container.add(item);
	}

	/**
	 * Inserts an item before a position.
	 *
	 * @param index the position
	 * @param item the item
	 */
	public void insertItem (int index, FormItem item) {
		this.container.insert(index, item);
	}

	/**
	 * Replaces the item at a position.
	 *
	 * @param index the position
	 * @param item the new item
	 */
	public void replaceItem (int index, FormItem item) {
		this.container.set(index, item);
	}

	/**
	 * Removes the item at a position.
	 *
	 * @param index the position
	 */
	public void deleteItem (int index) {
		this.container.remove(index);
	}

	/**
	 * @param index the position
	 * @return the item at the position
	 */
	public FormItem getItem (int index) {
		return this.container.get(index);
	}

	/**
	 * @return the number of items
	 */
	public int size () {
		return this.container.size();
	}

	/**
	 * @return the number of items
	 */
	public int getItemCount () {
		return this.container.size();
	}

	/**
	 * Removes all items.
	 */
	public void clear () {
		this.container.clear();
	}

	/**
	 * @return the position of the focused item, or -1
	 */
	public int getSelectedIndex () {
		return this.container.getFocusIndex();
	}

	/**
	 * @return the focused item, or null
	 */
	public FormItem getSelectedItem () {
		return this.container.focusedChild;
	}

	/**
	 * Focuses the item at a position.
	 *
	 * @param index the position
	 */
	public void setSelectedIndex (int index) {
		this.container.setFocusIndex(index);
	}

	/**
	 * Scrolls the item at a position into view, focusing it when it can take the focus.
	 *
	 * @param index the position
	 */
	public void scrollTo (int index) {
		this.container.scrollTo(index);
	}

	/**
	 * Shows a ticker below the title.
	 *
	 * @param ticker the ticker, null removes it
	 */
	public void setTicker (Ticker ticker) {
		if (this.ticker != null) {
			this.ticker.onHide();
		}
		this.ticker = ticker;
		if (ticker != null && isShown()) {
			ticker.show();
		}
		repaint();
	}

	/**
	 * @return the ticker, or null
	 */
	public Ticker getTicker () {
		return this.ticker;
	}

	/**
	 * Attaches application data to the form.
	 *
	 * @param data the data
	 */
	public void setData (Object data) {
		this.data = data;
	}

	/**
	 * @return the data attached with {@link #setData(Object)}
	 */
	public Object getData () {
		return this.data;
	}

	/**
	 * Lays every item out again and repaints the form.
	 */
	public void refresh () {
		for (int i = 0; i < this.container.size(); i++) {
			this.container.get(i).invalidate(false);
		}
		this.container.requestRelayout();
	}
}
