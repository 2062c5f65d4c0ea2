package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A popup choice: shows its label (in the style's label style, key 3) and the chosen option,
 * with an arrow. {@link #open(Display)} shows the options as a list screen (style key 245, with
 * the filter field that style asks for); picking one returns to the screen the choice is on,
 * which then shows the pick. Back leaves the choice as it was.
 */
public class ChoiceList extends FormItem {
	private static final int ARROW_SIZE = 8;

	private static final Command BACK_COMMAND = new Command("Back", Command.BACK, 2);

	private final String label;
	private final Image image;
	private final ObjectList texts = new ObjectList(8);
	private final ObjectList images = new ObjectList(8);
	private final ObjectList styles = new ObjectList(8);
	private int selectedIndex = -1;
	private LabelItem labelItem;
	private LabelItem valueItem;

	/**
	 * Creates a choice with no options.
	 *
	 * @param label the label
	 * @param image an image shown before the label, may be null
	 * @param type the lcdui choice type; a popup choice always picks one option
	 * @param style the style of the choice
	 */
	public ChoiceList(String label, Image image, int type, LayoutData style) {
		super(null, style);
		this.label = label;
		this.image = image;
		updateValue();
	}

	/**
	 * Appends an option.
	 *
	 * @param text the text of the option
	 * @param image an image shown before the text in the list, may be null
	 * @param style the style of the option's row in the list
	 */
	public void appendOption(String text, Image image, LayoutData style) {
		this.texts.add(text);
		this.images.add(image);
		this.styles.add(style);
	}

	/**
	 * @return the position of the chosen option, -1 until one is picked
	 */
	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * Chooses an option.
	 *
	 * @param index the position of the option
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		updateValue();
	}

	/**
	 * Sets the listener of the choice's commands.
	 *
	 * @param listener the listener
	 */
	public void setCommandListener(UiActionListener listener) {
		setListener(listener);
	}

	/**
	 * Shows the options as a list on the display, with the chosen option checked.
	 *
	 * @param display the display
	 */
	public void open(final Display display) {
		final Screen returnTo = display.getCurrent();
		Object listStyle = this.layoutDefinition != null ? this.layoutDefinition.get(245) : null;
		String title = this.label != null ? this.label.trim() : null;
		final ListForm list = new ListForm(title, 1,
			listStyle instanceof LayoutData ? (LayoutData) listStyle : StyleCatalog.filterPopupStyle);
		for (int i = 0; i < this.texts.size(); i++) {
			list.append((String) this.texts.get(i), (Image) this.images.get(i), (LayoutData) this.styles.get(i));
		}
		if (this.selectedIndex != -1) {
			list.setSelectedIndex(this.selectedIndex);
		}
		list.addCommand(BACK_COMMAND);
		list.setListener(new CommandActionListener() {
			public void commandAction(Command command, Screen source) {
				if (command == ListForm.SELECT_COMMAND) {
					int picked = list.getSelectedIndex();
					if (picked != -1) {
						ChoiceList.this.selectedIndex = picked;
						updateValue();
					}
				}
				display.setCurrent(returnTo);
			}
		});
		display.setCurrent(list);
	}

	private void updateValue() {
		String text = this.selectedIndex == -1 ? null : (String) this.texts.get(this.selectedIndex);
		this.valueItem = new LabelItem(null, text, null);
		this.valueItem.parent = this;
		requestRelayout();
	}

	protected String getTypeName() {
		return "choicegroup";
	}

	protected void layoutContent(int firstLineWidth, int lineWidth, int availHeight) {
		int imageWidth = this.image != null ? this.image.getWidth() + this.horizontalSpacing : 0;
		if (this.labelItem == null || this.labelItem.layoutDefinition != this.labelLayout) {
			this.labelItem = new LabelItem(null, this.label, this.labelLayout);
			this.labelItem.parent = this;
		}
		int room = Math.max(lineWidth - imageWidth - ARROW_SIZE - this.horizontalSpacing, 1);
		int height = this.labelItem.measureHeight(room, room, availHeight);
		int labelWidth = this.labelItem.width;
		int valueRoom = Math.max(room - labelWidth, 1);
		height = Math.max(height, this.valueItem.measureHeight(valueRoom, valueRoom, availHeight));
		if (this.image != null) {
			height = Math.max(height, this.image.getHeight());
		}
		this.contentWidth = Math.min(lineWidth, imageWidth + labelWidth + this.valueItem.width
			+ this.horizontalSpacing + ARROW_SIZE);
		this.contentHeight = Math.max(height, ARROW_SIZE);
	}

	protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		int arrowX = rightBorder - ARROW_SIZE;
		if (this.image != null) {
			g.drawImage(this.image, x, y + (this.contentHeight - this.image.getHeight()) / 2,
				Graphics.LEFT | Graphics.TOP);
			x += this.image.getWidth() + this.horizontalSpacing;
		}
		int textRight = arrowX - this.horizontalSpacing;
		this.labelItem.paint(x, y + (this.contentHeight - this.labelItem.height) / 2, x, textRight, g);
		x += this.labelItem.width;
		this.valueItem.paint(x, y + (this.contentHeight - this.valueItem.height) / 2, x, textRight, g);
		int arrowY = y + (this.contentHeight - ARROW_SIZE / 2) / 2;
		g.setColor(this.fontColor);
		g.fillTriangle(arrowX, arrowY, arrowX + ARROW_SIZE, arrowY, arrowX + ARROW_SIZE / 2, arrowY + ARROW_SIZE / 2);
	}
}
