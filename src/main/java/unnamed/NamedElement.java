package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * A screen with a name and a style: a title row on top, an optional ticker, the content area and a
 * menu bar at the bottom. Up to two commands go on the soft keys (a BACK, CANCEL or EXIT command on
 * the right one, else with more than two the least important command of the screen); with more,
 * the left soft key opens an "Options" menu. The commands of the focused
 * item are offered too. Commands reach the listener set with {@link #setListener}, item commands
 * the item's listener.
 * <p>
 * Subclasses put their item into {@link #content} or override {@link #paint(Graphics)} and the
 * content event hooks ({@link #handleContentKeyPressed} and the like).
 * With style key 116 on, the screen is a popup painted over the previous screen, sized to its
 * content and placed by the style's layout flags (bottom or vertically centred).
 */
public abstract class NamedElement extends Screen {

	/**
	 * the command shown on the left soft key when the menu holds several commands
	 */
	private static final Command OPTIONS_COMMAND = new Command("Options", Command.SCREEN, 0);

	/**
	 * the name of the screen, used to find styles by name
	 */
	public String name;

	/**
	 * the style of the screen
	 */
	public LayoutData layoutDefinition;

	/**
	 * the listeners told when the screen is shown and hidden
	 */
	public final ScreenListeners listeners = new ScreenListeners();

	/**
	 * the title row, or null before a title is set
	 */
	protected ItemContainer title;

	/**
	 * the item shown in the content area, or null
	 */
	protected FormItem content;

	/**
	 * the ticker shown below the title, or null
	 */
	protected Ticker ticker;

	/**
	 * the commands of the screen
	 */
	protected final ObjectList commands = new ObjectList(4);

	/**
	 * receives the screen's commands
	 */
	protected CommandActionListener listener;

	/**
	 * the content area of the last paint: left, top, width and height
	 */
	protected int contentX, contentY, contentAreaWidth, contentAreaHeight;

	private final boolean showMenuBar;

	private String titleText;

	private BaseContainer menuBar;

	private LabelItem leftSoftItem;

	private LabelItem rightSoftItem;

	private Command leftCommand;

	private Command rightCommand;

	private CommandList menu;

	private int menuBarHeight;

	private Screen behind;

	private int pointerTarget;

	/**
	 * Creates a screen.
	 *
	 * @param name the name of the screen
	 * @param showMenuBar whether the screen has a menu bar with soft keys
	 * @param style the style, null to look it up by name
	 */
	protected NamedElement (String name, boolean showMenuBar, LayoutData style) {
		this.name = name;
		this.showMenuBar = showMenuBar;
		this.layoutDefinition = style;
		if (style == null) {
			this.layoutDefinition = name != null ? StyleCatalog.findStyle(this) : StyleCatalog.defaultStyle;
		}
	}

	/**
	 * @return the type name of the screen
	 */
	protected String getTypeName () {
		return "screen";
	}

	// ---------------------------------------------------------------- title

	/**
	 * Sets the title text; the title row keeps its style.
	 *
	 * @param text the title, null or empty for none
	 */
	public void setTitle (String text) {
		setTitle(text, null);
	}

	/**
	 * Sets the title text and the style of the title text.
	 *
	 * @param text the title, null or empty for none
	 * @param style the style of the text, null keeps the current one
	 */
	public void setTitle (String text, LayoutData style) {
		this.titleText = text;
		if (this.title == null) {
			this.title = new ItemContainer(this, StyleCatalog.titleStyle);
			if (isShown()) {
				this.title.show();
			}
		}
		this.title.setItemText(text, style);
		this.title.requestRelayout();
	}

	/**
	 * @return the title text, or null
	 */
	public String getTitle () {
		return this.titleText;
	}

	// ---------------------------------------------------------------- commands

	/**
	 * Adds a command to the screen.
	 *
	 * @param command the command
	 */
	public void addCommand (Command command) {
		if (this.commands.indexOf(command) == -1) {
			this.commands.add(command);
			repaint();
		}
	}

	/**
	 * Removes a command from the screen.
	 *
	 * @param command the command
	 */
	public void removeCommand (Command command) {
		int index = this.commands.indexOf(command);
		if (index != -1) {
			this.commands.removeAt(index);
			repaint();
		}
	}

	/**
	 * Sets the listener of the screen's commands.
	 *
	 * @param listener the listener
	 */
	public void setListener (CommandActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Triggers a command: closes the menu, and hands the command to the focused item when it
	 * carries it, else to the screen's listener.
	 *
	 * @param command the command
	 */
	public void handleCommand (Command command) {
		closeMenu();
		FormItem item = getFocusedItem();
		if (item != null && item.hasCommand(command)) {
			item.notifyCommand(command);
		} else {
			notifyListener(command);
		}
	}

	/**
	 * Hands a command to the screen's listener.
	 *
	 * @param command the command
	 */
	protected void notifyListener (Command command) {
		if (this.listener != null) {
			this.listener.commandAction(command, this);
		}
	}

	/**
	 * Collects the commands offered now: those of the focused item, then those of the screen.
	 *
	 * @param into the list that receives the commands
	 */
	protected void collectCommands (ObjectList into) {
		FormItem item = getFocusedItem();
		if (item != null && item.commands != null) {
			for (int i = 0; i < item.commands.size(); i++) {
				into.add(item.commands.get(i));
			}
		}
		for (int i = 0; i < this.commands.size(); i++) {
			Object command = this.commands.get(i);
			if (into.indexOf(command) == -1) {
				into.add(command);
			}
		}
	}

	/**
	 * @return the focused item of the content, or null
	 */
	public FormItem getFocusedItem () {
		FormItem item = this.content;
		while (item instanceof CommandList) {
			item = ((CommandList) item).focusedChild;
		}
		return item != null && item.focused ? item : null;
	}

	/**
	 * Tells whether a key is the select key.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action of the key
	 * @return true for FIRE that does not come from a number key
	 */
	public boolean isSelectKey (int keyCode, int gameAction) {
		return gameAction == Canvas.FIRE && (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9);
	}

	private void updateSoftKeys () {
		Command left = null;
		Command right = null;
		String leftLabel = null;
		String rightLabel = null;
		if (this.menu != null) {
			leftLabel = StyleCatalog.okCommand.getLabel();
			rightLabel = StyleCatalog.cancelCommand.getLabel();
		} else {
			ObjectList all = sortedCommands();
			for (int i = 0; i < all.size(); i++) {
				Command c = (Command) all.get(i);
				if (c.isBackType()) {
					right = c;
					all.removeAt(i);
					break;
				}
			}
			if (right == null && all.size() > 2) {
				// the least important command of the screen itself takes the right soft key
				FormItem item = getFocusedItem();
				for (int i = all.size() - 1; i >= 0; i--) {
					Command c = (Command) all.get(i);
					if (item == null || !item.hasCommand(c)) {
						right = c;
						all.removeAt(i);
						break;
					}
				}
			}
			if (all.size() == 1) {
				left = (Command) all.get(0);
			} else if (all.size() == 2 && right == null) {
				left = (Command) all.get(0);
				right = (Command) all.get(1);
			} else if (all.size() > 1) {
				left = OPTIONS_COMMAND;
			}
			leftLabel = left != null ? left.getLabel() : null;
			rightLabel = right != null ? right.getLabel() : null;
		}
		this.leftCommand = left;
		this.rightCommand = right;
		if (this.menuBar == null) {
			this.menuBar = new BaseContainer(this, StyleCatalog.menuBarStyle);
			this.leftSoftItem = new LabelItem(null, null, StyleCatalog.leftCommandStyle);
			this.rightSoftItem = new LabelItem(null, null, StyleCatalog.rightCommandStyle);
			this.menuBar.leftItem = this.menuBar.adopt(this.leftSoftItem);
			this.menuBar.rightItem = this.menuBar.adopt(this.rightSoftItem);
		}
		setSoftText(this.leftSoftItem, leftLabel);
		setSoftText(this.rightSoftItem, rightLabel);
	}

	private void setSoftText (LabelItem item, String text) {
		String old = item.getText();
		if (text == null ? old != null : !text.equals(old)) {
			item.setText(text);
			this.menuBar.invalidate(false);
		}
	}

	private ObjectList sortedCommands () {
		ObjectList all = new ObjectList(8);
		collectCommands(all);
		// stable insertion sort by priority
		for (int i = 1; i < all.size(); i++) {
			Command c = (Command) all.get(i);
			int j = i;
			while (j > 0 && ((Command) all.get(j - 1)).getPriority() > c.getPriority()) {
				all.set(j, all.get(j - 1));
				j--;
			}
			all.set(j, c);
		}
		return all;
	}

	// ---------------------------------------------------------------- options menu

	/**
	 * Opens the options menu with the commands that are not on the right soft key.
	 */
	protected void openMenu () {
		ObjectList all = sortedCommands();
		CommandList list = new CommandList(true, this);
		list.setStyle(StyleCatalog.menuStyle);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.get(i);
			if (c != this.rightCommand) {
				list.add(new CommandItem(c, list, StyleCatalog.menuItemStyle));
			}
		}
		if (list.size() == 0) {
			return;
		}
		list.show();
		list.inputActive = true;
		this.menu = list;
		repaint();
	}

	/**
	 * Closes the options menu.
	 */
	protected void closeMenu () {
		CommandList list = this.menu;
		if (list != null) {
			this.menu = null;
			list.onHide();
			repaint();
		}
	}

	private void softKey (boolean leftKey) {
		if (this.menu != null) {
			if (leftKey) {
				FormItem item = this.menu.focusedChild;
				if (item != null) {
					item.handleKeyPressed(0, Canvas.FIRE);
					item.handleKeyReleased(0, Canvas.FIRE);
				}
			} else {
				closeMenu();
			}
			return;
		}
		Command command = leftKey ? this.leftCommand : this.rightCommand;
		if (command == OPTIONS_COMMAND) {
			openMenu();
		} else if (command != null) {
			handleCommand(command);
		}
	}

	private static boolean isLeftSoftKey (int keyCode) {
		return keyCode == -6 || keyCode == -21 || keyCode == 21;
	}

	private static boolean isRightSoftKey (int keyCode) {
		return keyCode == -7 || keyCode == -22 || keyCode == 22;
	}

	// ---------------------------------------------------------------- showing

	protected void showNotify () {
		Display d = getDisplay();
		Screen previous = d != null ? d.getPrevious() : null;
		if (previous instanceof NamedElement && ((NamedElement) previous).isPopup()) {
			previous = ((NamedElement) previous).behind;
		}
		this.behind = previous != this ? previous : null;
		onShow();
		this.listeners.fireShown(this);
	}

	protected void hideNotify () {
		onHide();
		this.listeners.fireHidden(this);
	}

	/**
	 * Called when the screen is shown; marks the title, ticker and content as shown.
	 */
	protected void onShow () {
		if (this.title != null) {
			this.title.show();
		}
		if (this.ticker != null) {
			this.ticker.show();
		}
		if (this.content != null) {
			this.content.show();
		}
	}

	/**
	 * Called when the screen is hidden; closes the menu and marks the parts as hidden.
	 */
	protected void onHide () {
		closeMenu();
		if (this.title != null) {
			this.title.onHide();
		}
		if (this.ticker != null) {
			this.ticker.onHide();
		}
		if (this.content != null) {
			this.content.onHide();
		}
	}

	protected void sizeChanged (int width, int height) {
		super.sizeChanged(width, height);
		if (this.title != null) {
			this.title.invalidate(false);
		}
		if (this.content != null) {
			this.content.invalidate(false);
		}
		if (this.menuBar != null) {
			this.menuBar.invalidate(false);
		}
	}

	/**
	 * @return true when the style makes this screen a popup over the previous screen (key 116)
	 */
	public boolean isPopup () {
		return this.layoutDefinition.isOn(116, false);
	}

	// ---------------------------------------------------------------- painting

	private int styleSize (int key, int fallbackKey, int available) {
		Dimension d = this.layoutDefinition.getDimension(key);
		if (d == null && fallbackKey != 0) {
			d = this.layoutDefinition.getDimension(fallbackKey);
		}
		return d != null ? d.resolve(available) : 0;
	}

	/**
	 * Paints background, title, ticker, the content area (through {@link #paint(Graphics)}), the
	 * menu bar and the open menu.
	 */
	protected void paintScreen (Graphics g) {
		int w = this.screenWidth;
		int h = this.screenHeight;
		LayoutData style = this.layoutDefinition;
		this.menuBarHeight = 0;
		if (this.showMenuBar) {
			updateSoftKeys();
			this.menuBarHeight = this.menuBar.measureHeight(w, w, h);
		}
		int areaBottom = h - this.menuBarHeight;
		int boxX = 0;
		int boxY = 0;
		int boxW = w;
		int boxH = areaBottom;
		int padLeft = styleSize(-7, -6, w);
		int padRight = styleSize(-8, -6, w);
		int padTop = styleSize(-9, -6, w);
		int padBottom = styleSize(-10, -6, w);
		boolean popup = isPopup();
		if (popup) {
			if (this.behind != null) {
				if (this.behind.screenWidth != w || this.behind.screenHeight != h) {
					this.behind.sizeChanged(w, h);
				}
				this.behind.paintScreen(g);
			} else {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, w, h);
			}
			int marginLeft = styleSize(-2, 32713, w);
			int marginRight = styleSize(-3, 32713, w);
			int marginTop = styleSize(-4, 32713, h);
			int marginBottom = styleSize(-5, 32713, h);
			boxX = marginLeft;
			boxW = w - marginLeft - marginRight;
			int inner = boxW - padLeft - padRight;
			int needed = padTop + padBottom + getPreferredContentHeight(inner, areaBottom);
			if (this.title != null && this.titleText != null && this.titleText.length() > 0) {
				needed += this.title.measureHeight(boxW, boxW, h);
			}
			if (this.ticker != null) {
				needed += this.ticker.measureHeight(boxW, boxW, h);
			}
			boxH = Math.min(needed, areaBottom - marginTop - marginBottom);
			if ((style.layout & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER) {
				boxY = (areaBottom - boxH) / 2;
			} else if ((style.layout & Item.LAYOUT_VCENTER) == Item.LAYOUT_BOTTOM) {
				boxY = areaBottom - marginBottom - boxH;
			} else {
				boxY = marginTop;
			}
		}
		if (style.background != null) {
			style.background.paint(boxX, boxY, boxW, boxH, g);
		} else if (!popup) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, w, h);
		}
		int y = boxY;
		if (this.title != null && this.titleText != null && this.titleText.length() > 0) {
			y += this.title.measureHeight(boxW, boxW, h);
			this.title.paint(boxX, boxY, boxX, boxX + boxW, g);
		}
		if (this.ticker != null) {
			int tickerHeight = this.ticker.measureHeight(boxW, boxW, h);
			this.ticker.paint(boxX, y, boxX, boxX + boxW, g);
			y += tickerHeight;
		}
		this.contentX = boxX + padLeft;
		this.contentY = y + padTop;
		this.contentAreaWidth = boxW - padLeft - padRight;
		this.contentAreaHeight = Math.max(boxY + boxH - padBottom - this.contentY, 0);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(this.contentX, this.contentY, this.contentAreaWidth, this.contentAreaHeight);
		paint(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if (style.border != null) {
			style.border.paint(boxX, boxY, boxW, boxH, g);
		}
		if (this.showMenuBar) {
			this.menuBar.paint(0, areaBottom, 0, w, g);
		}
		if (this.menu != null) {
			paintMenu(g, w, areaBottom);
		}
	}

	/**
	 * Returns the height the content needs at a width; a popup screen is sized with it.
	 *
	 * @param width the width of the content area
	 * @param availHeight the most height there is
	 * @return the needed height
	 */
	protected int getPreferredContentHeight (int width, int availHeight) {
		if (this.content instanceof CommandList) {
			CommandList list = (CommandList) this.content;
			list.layoutIn(width, 0);
			return list.getFullHeight() + list.height - list.contentHeight;
		}
		return this.content != null ? this.content.measureHeight(width, width, availHeight) : 0;
	}

	/**
	 * Paints the content area, whose bounds are in {@link #contentX}, {@link #contentY},
	 * {@link #contentAreaWidth} and {@link #contentAreaHeight}; the clip is set to it. The default
	 * paints {@link #content}, scrolled when it is a list, with a scroll bar when needed.
	 *
	 * @param g the graphics
	 */
	protected void paint (Graphics g) {
		FormItem item = this.content;
		if (item == null) {
			return;
		}
		int x = this.contentX;
		int w = this.contentAreaWidth;
		if (item instanceof CommandList) {
			CommandList list = (CommandList) item;
			list.layoutIn(w, this.contentAreaHeight);
			list.paint(x, this.contentY, x, x + w, g);
			paintScrollBar(list, g);
		} else {
			item.measureHeight(w, w, this.contentAreaHeight);
			item.paint(x, this.contentY, x, x + w, g);
		}
	}

	private void paintScrollBar (CommandList list, Graphics g) {
		int full = list.getFullHeight();
		int view = list.contentHeight;
		if (full <= view || view <= 0) {
			return;
		}
		LayoutData style = StyleCatalog.scrollBarStyle;
		Integer barWidth = style.getInteger(123);
		int bw = barWidth != null ? barWidth.intValue() : 2;
		int barHeight = Math.max(view * view / full, 8);
		int barY = this.contentY + (view - barHeight) * list.getScrollOffset() / (full - view);
		int barX = this.contentX + this.contentAreaWidth - bw;
		if (style.background != null) {
			style.background.paint(barX, barY, bw, barHeight, g);
		} else {
			g.setColor(0);
			g.fillRect(barX, barY, bw, barHeight);
		}
	}

	private void paintMenu (Graphics g, int w, int bottom) {
		CommandList list = this.menu;
		int maxHeight = bottom * 3 / 4;
		int width = list.measureWidth(w, maxHeight, 0);
		list.layoutWithHeight(maxHeight);
		list.paint(0, bottom - list.height, 0, width, g);
	}

	// ---------------------------------------------------------------- events

	protected void keyPressed (int keyCode, int gameAction) {
		if (this.showMenuBar && isLeftSoftKey(keyCode)) {
			softKey(true);
		} else if (this.showMenuBar && isRightSoftKey(keyCode)) {
			softKey(false);
		} else if (this.menu != null) {
			this.menu.handleKeyPressed(keyCode, gameAction);
		} else {
			handleContentKeyPressed(keyCode, gameAction);
		}
	}

	protected void keyRepeated (int keyCode, int gameAction) {
		if (!isLeftSoftKey(keyCode) && !isRightSoftKey(keyCode)) {
			keyPressed(keyCode, gameAction);
		}
	}

	protected void keyReleased (int keyCode, int gameAction) {
		if (isLeftSoftKey(keyCode) || isRightSoftKey(keyCode)) {
			return;
		}
		if (this.menu != null) {
			this.menu.handleKeyReleased(keyCode, gameAction);
		} else {
			handleContentKeyReleased(keyCode, gameAction);
		}
	}

	/**
	 * Hands a key press to the content.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action
	 * @return true when the key was used
	 */
	protected boolean handleContentKeyPressed (int keyCode, int gameAction) {
		return this.content != null && this.content.handleKeyPressed(keyCode, gameAction);
	}

	/**
	 * Hands a key release to the content.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action
	 * @return true when the key was used
	 */
	protected boolean handleContentKeyReleased (int keyCode, int gameAction) {
		return this.content != null && this.content.handleKeyReleased(keyCode, gameAction);
	}

	protected void pointerPressed (int x, int y) {
		this.pointerTarget = 0;
		if (this.showMenuBar && y >= this.screenHeight - this.menuBarHeight) {
			softKey(x < this.screenWidth / 2);
		} else if (this.menu != null) {
			if (this.menu.contains(x, y)) {
				this.pointerTarget = 1;
				this.menu.handlePress(x, y);
			} else {
				closeMenu();
			}
		} else {
			this.pointerTarget = 2;
			handleContentPress(x, y);
		}
	}

	protected void pointerReleased (int x, int y) {
		if (this.pointerTarget == 1 && this.menu != null) {
			this.menu.handleRelease(x, y);
		} else if (this.pointerTarget == 2) {
			handleContentRelease(x, y);
		}
		this.pointerTarget = 0;
	}

	protected void pointerDragged (int x, int y) {
		if (this.pointerTarget == 1 && this.menu != null) {
			this.menu.handleDrag(x, y);
		} else if (this.pointerTarget == 2) {
			handleContentDrag(x, y);
		}
	}

	/**
	 * Hands a pointer press in the content area to the content.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the press was used
	 */
	protected boolean handleContentPress (int x, int y) {
		return this.content != null && this.content.handlePress(x, y);
	}

	/**
	 * Hands a pointer release to the content.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the release was used
	 */
	protected boolean handleContentRelease (int x, int y) {
		return this.content != null && this.content.handleRelease(x, y);
	}

	/**
	 * Hands a pointer drag to the content.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the drag was used
	 */
	protected boolean handleContentDrag (int x, int y) {
		return this.content != null && this.content.handleDrag(x, y);
	}

	protected void animate (long time, AnimationState state) {
		if (this.title != null) {
			this.title.handleEvent(time, state);
		}
		if (this.ticker != null) {
			this.ticker.handleEvent(time, state);
		}
		if (this.content != null) {
			this.content.handleEvent(time, state);
		}
		if (this.menu != null) {
			this.menu.handleEvent(time, state);
		}
	}

	/**
	 * The listeners of a screen that are told when it is shown and hidden.
	 */
	public static class ScreenListeners {

		private final Vector listeners = new Vector(2);

		/**
		 * Adds a listener.
		 *
		 * @param listener the listener
		 */
		public void addListener (ScreenListener listener) {
			if (!this.listeners.contains(listener)) {
				this.listeners.addElement(listener);
			}
		}

		void fireShown (NamedElement screen) {
			for (int i = 0; i < this.listeners.size(); i++) {
				((ScreenListener) this.listeners.elementAt(i)).screenShown(screen);
			}
		}

		void fireHidden (NamedElement screen) {
			for (int i = 0; i < this.listeners.size(); i++) {
				((ScreenListener) this.listeners.elementAt(i)).screenHidden(screen);
			}
		}
	}
}
