package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * A form listing rows to choose from. With list type 3 every row is checked and unchecked on its
 * own; with the other types FIRE or a tap picks one row, which becomes the only checked one, and
 * the select command goes to the listener. When the style asks for it (key 243 set to 1), a filter
 * field on top (style key 244) narrows the rows to those whose text holds what was typed.
 * Positions given to and returned by the list count the rows only, hidden ones included.
 */
public class ListForm extends BaseForm implements Filter {
	/**
	 * the command sent to the listener when a row is picked, unless another one is set
	 */
	public static final Command SELECT_COMMAND = new Command("Select", Command.SCREEN, 0);

	/**
	 * the list type whose rows are checked on their own
	 */
	private static final int MULTIPLE = 3;

	private final int listType;
	private final Vector rows = new Vector();
	private Command selectCommand = SELECT_COMMAND;
	private TextInputField filterField;

	/**
	 * Creates a list.
	 *
	 * @param title the title
	 * @param listType 3 for rows that are checked on their own, other values to pick one row
	 * @param style the style of the screen
	 */
	public ListForm(String title, int listType, LayoutData style) {
		super(title, style);
		this.listType = listType;
		Integer filter = this.layoutDefinition.getInteger(243);
		if (filter != null && filter.intValue() == 1) {
			Object fieldStyle = this.layoutDefinition.get(244);
			this.filterField = new TextInputField(null, null, 40, TextField.ANY,
				fieldStyle instanceof LayoutData ? (LayoutData) fieldStyle : StyleCatalog.filterTextFieldStyle) {
				protected void textChanged() {
					applyFilter();
				}
			};
			this.filterField.setHint("Search", StyleCatalog.helpTextStyle);
			this.container.add(this.filterField);
		}
	}

	/**
	 * Appends a row with a text.
	 *
	 * @param text the text
	 * @param image an image shown before the text, may be null
	 * @param style the style of the row
	 */
	public void append(String text, Image image, LayoutData style) {
		append(new ContactCheckItem(text, image, this.listType, style));
	}

	/**
	 * Appends a row; it is shown when it passes the filter.
	 *
	 * @param item the row
	 */
	public void append(FormItem item) {
		this.rows.addElement(item);
		if (accept(item, this.rows.size() - 1)) {
			this.container.add(item);
		}
	}

	/**
	 * @param index the position of a row
	 * @return the row
	 */
	public FormItem getItem(int index) {
		return (FormItem) this.rows.elementAt(index);
	}

	/**
	 * @return the number of rows
	 */
	public int getItemCount() {
		return this.rows.size();
	}

	/**
	 * @return the position of the focused row, or -1
	 */
	public int getSelectedIndex() {
		return this.rows.indexOf(getSelectedItem());
	}

	/**
	 * Picks a row: it becomes the checked one and gets the focus when it is shown.
	 *
	 * @param index the position of the row
	 */
	public void setSelectedIndex(int index) {
		FormItem row = getItem(index);
		if (this.listType != MULTIPLE) {
			checkOnly(row);
		}
		int shownAt = this.container.indexOf(row);
		if (shownAt != -1) {
			this.container.setFocusIndex(shownAt);
		}
	}

	/**
	 * @param index the position of a row
	 * @return true when the row is checked
	 */
	public boolean isSelected(int index) {
		return isChecked(getItem(index));
	}

	/**
	 * Sets the command sent to the listener when a row is picked.
	 *
	 * @param command the command
	 */
	public void setSelectCommand(Command command) {
		this.selectCommand = command;
	}

	/**
	 * Accepts the rows whose text holds the filter text, ignoring case; all rows while the filter
	 * is empty.
	 */
	public boolean accept(FormItem item, int itemIndex) {
		String filter = this.filterField != null ? this.filterField.getText() : null;
		if (filter == null || filter.length() == 0 || !(item instanceof LabelItem)) {
			return true;
		}
		String text = ((LabelItem) item).getText();
		return text != null && text.toLowerCase().indexOf(filter.toLowerCase()) != -1;
	}

	/**
	 * Shows the filter field and the rows that pass the filter.
	 */
	private void applyFilter() {
		this.container.clear();
		if (this.filterField != null) {
			this.container.add(this.filterField);
		}
		for (int i = 0; i < this.rows.size(); i++) {
			FormItem row = (FormItem) this.rows.elementAt(i);
			if (accept(row, i)) {
				this.container.add(row);
			}
		}
	}

	private static boolean isChecked(FormItem item) {
		return item instanceof ContactCheckItem && ((ContactCheckItem) item).isChecked();
	}

	private void checkOnly(FormItem picked) {
		for (int i = 0; i < this.rows.size(); i++) {
			Object row = this.rows.elementAt(i);
			if (row instanceof ContactCheckItem) {
				((ContactCheckItem) row).setChecked(row == picked);
			}
		}
	}

	/**
	 * A row whose check changed was fired; in a single choice list that picks it.
	 */
	private void rowFired(FormItem row, boolean checkedBefore) {
		if (this.listType == MULTIPLE || !this.rows.contains(row) || isChecked(row) == checkedBefore) {
			return;
		}
		checkOnly(row);
		notifyListener(this.selectCommand);
	}

	/**
	 * Keys the focused row does not use are typed into the filter field.
	 */
	protected boolean handleContentKeyPressed(int keyCode, int gameAction) {
		if (super.handleContentKeyPressed(keyCode, gameAction)) {
			return true;
		}
		return this.filterField != null && getSelectedItem() != this.filterField
			&& this.filterField.handleKeyPressed(keyCode, gameAction);
	}

	protected boolean handleContentKeyReleased(int keyCode, int gameAction) {
		FormItem row = getSelectedItem();
		boolean before = isChecked(row);
		boolean used = super.handleContentKeyReleased(keyCode, gameAction);
		rowFired(row, before);
		return used;
	}

	protected boolean handleContentRelease(int x, int y) {
		FormItem row = getSelectedItem();
		boolean before = isChecked(row);
		boolean used = super.handleContentRelease(x, y);
		FormItem after = getSelectedItem();
		if (after == row) {
			rowFired(row, before);
		}
		return used;
	}
}
