package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text field: a label (in the style's label style, key 3) above the text, or above a grey hint
 * while the text is empty. FIRE or a tap opens the phone's own text editor; its OK takes the
 * edited text over. When the style turns on direct input (key 29), typed characters are added
 * at once and the clear key removes the last one.
 */
public class TextInputField extends FormItem {
	private final String label;
	private final int maxSize;
	private final int constraints;
	private String text;
	private String hint;
	private LayoutData hintStyle;
	private boolean directInput;
	private LabelItem labelItem;
	private LabelItem valueItem;

	/**
	 * Creates a text field.
	 *
	 * @param label the label, may be null or empty
	 * @param text the text, may be null
	 * @param maxSize the most characters the text may have
	 * @param constraints the lcdui TextField constraints of the text
	 * @param style the style of the field
	 */
	public TextInputField(String label, String text, int maxSize, int constraints, LayoutData style) {
		super(null, style);
		this.label = label;
		this.text = text;
		this.maxSize = maxSize;
		this.constraints = constraints;
		this.actionMode = 1;
		updateValue();
	}

	/**
	 * @return the text, null when none was ever given
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Replaces the text.
	 *
	 * @param text the new text, may be null
	 */
	public void setText(String text) {
		this.text = text;
		updateValue();
	}

	/**
	 * Sets the hint shown while the text is empty.
	 *
	 * @param hint the hint
	 * @param style the style of the hint
	 */
	public void setHint(String hint, LayoutData style) {
		this.hint = hint;
		this.hintStyle = style;
		updateValue();
	}

	/**
	 * Called after the user changed the text.
	 */
	protected void textChanged() {
		// a plain field only shows the new text, which setText arranged
	}

	private boolean isEmpty() {
		return this.text == null || this.text.length() == 0;
	}

	private void updateValue() {
		if (isEmpty()) {
			this.valueItem = new LabelItem(null, this.hint, this.hintStyle);
		} else {
			this.valueItem = new LabelItem(null, this.text, null);
		}
		this.valueItem.parent = this;
		requestRelayout();
	}

	protected String getTypeName() {
		return "textfield";
	}

	protected void resetStyle() {
		super.resetStyle();
		this.directInput = false;
	}

	public void applyStyle(LayoutData style) {
		super.applyStyle(style);
		if (style != null && style.get(29) instanceof Boolean) {
			this.directInput = style.isOn(29, false);
		}
	}

	protected void layoutContent(int firstLineWidth, int lineWidth, int availHeight) {
		int height = 0;
		if (this.label != null && this.label.length() > 0) {
			if (this.labelItem == null || this.labelItem.layoutDefinition != this.labelLayout) {
				this.labelItem = new LabelItem(null, this.label, this.labelLayout);
				this.labelItem.parent = this;
			}
			height += this.labelItem.measureHeight(lineWidth, lineWidth, availHeight);
		} else {
			this.labelItem = null;
		}
		int valueHeight = this.valueItem.measureHeight(lineWidth, lineWidth, availHeight);
		height += Math.max(valueHeight, this.font.getHeight());
		this.contentWidth = lineWidth;
		this.contentHeight = height;
	}

	protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (this.labelItem != null) {
			this.labelItem.paint(x, y, leftBorder, rightBorder, g);
			y += this.labelItem.height;
		}
		this.valueItem.paint(x, y, leftBorder, rightBorder, g);
		if (this.focused && this.directInput) {
			// the caret after the text
			int[] widths = this.valueItem.lineWidths;
			int lastWidth = isEmpty() || widths == null || widths.length == 0 ? 0 : widths[widths.length - 1];
			int caretX = x + lastWidth + 1;
			int lineHeight = this.font.getHeight();
			int caretY = y + Math.max(this.valueItem.height - lineHeight, 0);
			g.setColor(this.fontColor);
			g.drawLine(caretX, caretY, caretX, caretY + lineHeight - 1);
		}
	}

	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		if (this.directInput && type(keyCode)) {
			return true;
		}
		return isFire(keyCode, gameAction) || super.handleKeyPressed(keyCode, gameAction);
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		if (isFire(keyCode, gameAction)) {
			openEditor();
			return true;
		}
		return super.handleKeyReleased(keyCode, gameAction);
	}

	private boolean isFire(int keyCode, int gameAction) {
		NamedElement screen = getOwner();
		return screen != null ? screen.isSelectKey(keyCode, gameAction)
			: gameAction == javax.microedition.lcdui.Canvas.FIRE;
	}

	/**
	 * Adds a typed character to the text, or removes the last one for the clear key.
	 *
	 * @param keyCode the key code
	 * @return true when the key changed the text
	 */
	private boolean type(int keyCode) {
		String current = this.text == null ? "" : this.text;
		if (keyCode == 8 || keyCode == -8 || keyCode == 127) {
			if (current.length() == 0) {
				return false;
			}
			setText(current.substring(0, current.length() - 1));
			textChanged();
			return true;
		}
		if (keyCode < 32 || keyCode > 126 || current.length() >= this.maxSize) {
			return false;
		}
		char c = (char) keyCode;
		int kind = this.constraints & TextField.CONSTRAINT_MASK;
		if (kind == TextField.NUMERIC || kind == TextField.PHONENUMBER) {
			boolean allowed = (c >= '0' && c <= '9')
				|| (kind == TextField.PHONENUMBER && (c == '+' || c == '*' || c == '#'));
			if (!allowed) {
				return false;
			}
		}
		setText(current + c);
		textChanged();
		return true;
	}

	/**
	 * Opens the phone's text editor with the text; OK takes the edited text over, both OK and
	 * Cancel come back to this field's screen.
	 */
	private void openEditor() {
		final Display display = getDisplay();
		if (display == null) {
			return;
		}
		String title = this.label != null && this.label.length() > 0 ? this.label : this.hint;
		TextBox box;
		try {
			box = new TextBox(title, this.text, this.maxSize, this.constraints);
		} catch (IllegalArgumentException e) {
			// the text does not fit the size or the constraints: start empty
			box = new TextBox(title, null, this.maxSize, this.constraints);
		}
		final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command("OK",
			javax.microedition.lcdui.Command.OK, 1);
		box.addCommand(ok);
		box.addCommand(new javax.microedition.lcdui.Command("Cancel",
			javax.microedition.lcdui.Command.CANCEL, 2));
		box.setCommandListener(new javax.microedition.lcdui.CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command command, Displayable source) {
				if (command == ok) {
					setText(((TextBox) source).getString());
					textChanged();
				}
				display.setCurrent(display.getCurrent());
			}
		});
		display.getDevice().setCurrent(box);
	}
}
