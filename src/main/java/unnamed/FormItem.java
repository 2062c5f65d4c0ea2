package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Base of every item of a screen. An item has a style ({@link LayoutData}) that gives its fonts,
 * colours, margins, paddings, background, border and focused style; it is laid out for an
 * available width ({@link #layout}), painted at a position ({@link #paint}), may take the focus,
 * handles keys and pointer events and carries commands.
 * <p>
 * A custom item overrides {@link #layoutContent} (set {@link #contentWidth} and
 * {@link #contentHeight}) and {@link #paintItem} (paint the content at the given position); the
 * box around the content (margins, background, border, paddings) is handled here.
 */
public class FormItem {

	/**
	 * stored in {@link #cachedLayout} by items that keep no layout data of their own
	 */
	private static final Object LAID_OUT = new Object();

	/**
	 * the style keys of the eight box sides, from the general key to the specific one: margins
	 * left, right, top, bottom, then paddings left, right, top, bottom
	 */
	private static final short[][] BOX_KEYS = {
		{ 32713, -2 }, { 32713, -3 }, { 32713, -4 }, { 32713, -5 },
		{ -6, -7 }, { -6, -8 }, { -6, -9 }, { -6, -10 } };

	/**
	 * the element name, used to find a style by name
	 */
	protected String name;

	/**
	 * the item's own style
	 */
	protected LayoutData layoutDefinition;

	/**
	 * the style applied last
	 */
	protected LayoutData currentStyle;

	/**
	 * the style laid over the own style while the item has the focus (style key 1)
	 */
	protected LayoutData focusedStyle;

	/**
	 * the style of the item's label (style key 3), or null
	 */
	protected LayoutData labelLayout;

	/** the background, or null */
	protected Drawable background;

	/** the border, or null */
	protected Border border;

	/** the font of the item's text */
	protected Font font;

	/** the colour of the item's text */
	protected int fontColor;

	/** the lcdui Item.LAYOUT_* flags of the style */
	protected int alignFlags;

	/** whether the item takes the whole available width (LAYOUT_EXPAND) */
	protected boolean expandWidth;

	/** whether the item is aligned to the right (LAYOUT_RIGHT) */
	protected boolean rightAligned;

	/** the margins in pixels, resolved at layout */
	protected int marginLeft, marginRight, marginTop, marginBottom;

	/** the paddings in pixels, resolved at layout */
	protected int paddingLeft, paddingRight, paddingTop, paddingBottom;

	/** the general padding of the style (key -6), also used as a small spacing */
	protected int padding;

	/** spacing between parts of the item, e.g. image and text (keys -11, -12) */
	protected int horizontalSpacing, verticalSpacing;

	/** extra width given to a submenu beyond what its entries need */
	protected int subMenuExtraWidth;

	/** the width of the content, set by {@link #layoutContent} */
	protected int contentWidth;

	/** the height of the content, set by {@link #layoutContent} */
	protected int contentHeight;

	/**
	 * the extent of the item's main row: the width of the widest text line for text items, the
	 * height of the row for row containers
	 */
	protected int rowExtent;

	/**
	 * the outer width the item needs for its content, before it is stretched to the available width
	 */
	protected int naturalWidth;

	/** the outer size of the item, margins included */
	protected int width, height;

	/** the outer height of the item, same as {@link #height} */
	protected int itemHeight;

	/** the position of the item relative to its parent's content */
	protected int offsetX, offsetY;

	/** the result of the last layout; null when the item has to be laid out again */
	protected Object cachedLayout;

	/** the line width of the last layout */
	protected int layoutWidth;

	/** the absolute position where the item was painted last, for pointer events */
	protected int paintX, paintY;

	/** 0 for an item that cannot be selected, other values for selectable items */
	protected int actionMode;

	/** the item containing this one */
	protected FormItem parent;

	/** the screen showing this item (the first one found up the parents counts) */
	protected NamedElement owner;

	/** a row container holding this item */
	protected FormItem parentContainer;

	/** whether the item has the focus */
	protected boolean focused;

	/** whether the item is on the shown screen */
	protected boolean shown;

	/** whether the item takes part in animation events */
	protected boolean interactive = true;

	/** whether pointer events are kept from the item's children */
	protected boolean locked;

	/** 0 when the item takes no pointer events */
	protected int touchFlags = 1;

	/** the commands of the item */
	protected ObjectList commands;

	/** the command triggered by FIRE or a tap */
	protected Command defaultCommand;

	/** receives the item's commands */
	protected UiActionListener itemListener;

	private Hashtable attributes;

	private final Dimension[] box = new Dimension[8];

	private Dimension minWidth;

	private Dimension minHeight;

	private boolean styleApplied;

	private boolean pressed;

	private long lastEventTime;

	/**
	 * Creates an item.
	 *
	 * @param name the element name, may be null
	 * @param style the item's style, may be null; it is applied when the item is laid out first
	 */
	public FormItem (String name, LayoutData style) {
		this.name = name;
		this.layoutDefinition = style;
	}

	// ---------------------------------------------------------------- style

	/**
	 * Replaces the item's own style.
	 *
	 * @param style the new style
	 */
	public void setStyle (LayoutData style) {
		this.layoutDefinition = style;
		this.styleApplied = false;
		requestRelayout();
	}

	/**
	 * Applies the item's own style unless that was done already.
	 */
	protected void ensureStyle () {
		if (this.layoutDefinition == null) {
			// submenu entries and lists come without a style: they look like the options menu
			if (this instanceof CommandItem) {
				this.layoutDefinition = StyleCatalog.menuItemStyle;
			} else if (this instanceof CommandList && this.parent instanceof CommandItem) {
				this.layoutDefinition = StyleCatalog.menuStyle;
			}
		}
		if (!this.styleApplied) {
			this.styleApplied = true;
			if (this.layoutDefinition != null) {
				applyStyleFlagged(this.layoutDefinition, true);
			} else {
				resetStyle();
			}
		}
	}

	/**
	 * Applies a style, optionally after resetting every styled value to its default.
	 *
	 * @param style the style
	 * @param reset true to start from the defaults
	 */
	public void applyStyleFlagged (LayoutData style, boolean reset) {
		if (reset) {
			resetStyle();
		}
		applyStyle(style);
	}

	/**
	 * Sets every styled value to its default.
	 */
	protected void resetStyle () {
		this.background = null;
		this.border = null;
		this.font = Font.getDefaultFont();
		this.fontColor = 0;
		setAlignFlags(0);
		for (int i = 0; i < this.box.length; i++) {
			this.box[i] = null;
		}
		this.padding = 0;
		this.horizontalSpacing = 2;
		this.verticalSpacing = 2;
		this.subMenuExtraWidth = 2;
		this.minWidth = null;
		this.minHeight = null;
		this.focusedStyle = null;
		this.labelLayout = null;
		this.cachedLayout = null;
	}

	/**
	 * Lays the values of a style over the current ones: only what the style sets changes. The own
	 * style is applied first when that has not happened yet.
	 *
	 * @param style the style, null is ignored
	 */
	public void applyStyle (LayoutData style) {
		if (style == null) {
			return;
		}
		if (!this.styleApplied) {
			this.styleApplied = true;
			if (this.layoutDefinition != null && this.layoutDefinition != style) {
				applyStyleFlagged(this.layoutDefinition, true);
			} else {
				resetStyle();
			}
		}
		this.currentStyle = style;
		if (style.layout != 0) {
			setAlignFlags(style.layout);
		}
		if (style.background != null) {
			this.background = style.background;
		}
		if (style.border != null) {
			this.border = style.border;
		}
		for (int i = 0; i < BOX_KEYS.length; i++) {
			for (int k = 0; k < BOX_KEYS[i].length; k++) {
				Dimension d = style.getDimension(BOX_KEYS[i][k]);
				if (d != null) {
					this.box[i] = d;
				}
			}
		}
		Dimension d = style.getDimension(-6);
		if (d != null) {
			this.padding = d.getValue();
		}
		d = style.getDimension(-11);
		if (d != null) {
			this.horizontalSpacing = d.getValue();
		}
		d = style.getDimension(-12);
		if (d != null) {
			this.verticalSpacing = d.getValue();
		}
		Integer fontStyle = style.getInteger(-14);
		Integer fontSize = style.getInteger(-15);
		Integer fontFace = style.getInteger(-16);
		if (fontStyle != null || fontSize != null || fontFace != null) {
			Font base = this.font != null ? this.font : Font.getDefaultFont();
			this.font = Font.getFont(
				fontFace != null ? fontFace.intValue() : base.getFace(),
				fontStyle != null ? fontStyle.intValue() : base.getStyle(),
				fontSize != null ? fontSize.intValue() : base.getSize());
		}
		Object value = style.get(-17);
		if (value instanceof Color) {
			this.fontColor = ((Color) value).getColor();
		}
		d = style.getDimension(58);
		if (d == null) {
			d = style.getDimension(226);
		}
		if (d != null) {
			this.minWidth = d;
		}
		d = style.getDimension(144);
		if (d == null) {
			d = style.getDimension(227);
		}
		if (d != null) {
			this.minHeight = d;
		}
		value = style.get(1);
		if (value instanceof LayoutData) {
			this.focusedStyle = (LayoutData) value;
		}
		value = style.get(3);
		if (value instanceof LayoutData) {
			this.labelLayout = (LayoutData) value;
		}
		this.cachedLayout = null;
	}

	/**
	 * Called when a style laid over the own style is taken away, e.g. the focused style when the
	 * focus leaves; the own style is applied again from the defaults.
	 *
	 * @param style the style that is removed
	 */
	protected void onStyleRemoved (LayoutData style) {
		this.styleApplied = true;
		if (this.layoutDefinition != null) {
			applyStyleFlagged(this.layoutDefinition, true);
		} else {
			resetStyle();
		}
	}

	/**
	 * Returns the style to lay over the item for the given state.
	 *
	 * @param style the style meant for the state, e.g. the focused style
	 * @param paintFlags 1 for the focused state
	 * @return the style to apply, may be null
	 */
	protected LayoutData resolveStyle (LayoutData style, int paintFlags) {
		return style;
	}

	private void setAlignFlags (int flags) {
		this.alignFlags = flags;
		this.expandWidth = (flags & Item.LAYOUT_EXPAND) != 0;
		this.rightAligned = (flags & Item.LAYOUT_CENTER) == Item.LAYOUT_RIGHT;
	}

	/** @return true for LAYOUT_VCENTER */
	public boolean isVerticallyCentered () {
		return (this.alignFlags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER;
	}

	/** @return true for LAYOUT_BOTTOM */
	public boolean isBottomAligned () {
		return (this.alignFlags & Item.LAYOUT_VCENTER) == Item.LAYOUT_BOTTOM;
	}

	/** @return true for LAYOUT_CENTER */
	public boolean isHorizontallyCentered () {
		return (this.alignFlags & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER;
	}

	/** @return true for LAYOUT_RIGHT */
	public boolean isRightAligned () {
		return (this.alignFlags & Item.LAYOUT_CENTER) == Item.LAYOUT_RIGHT;
	}

	// ---------------------------------------------------------------- layout

	/**
	 * Lays the item out: resolves margins and paddings, lets {@link #layoutContent} measure the
	 * content, stretches it for LAYOUT_EXPAND and minimum sizes, and sets {@link #width},
	 * {@link #height} and {@link #itemHeight}.
	 *
	 * @param firstLineWidth the width available for the first line
	 * @param lineWidth the available width
	 * @param availHeight the available height
	 */
	protected void layout (int firstLineWidth, int lineWidth, int availHeight) {
		ensureStyle();
		this.marginLeft = resolve(0, lineWidth);
		this.marginRight = resolve(1, lineWidth);
		this.marginTop = resolve(2, lineWidth);
		this.marginBottom = resolve(3, lineWidth);
		this.paddingLeft = resolve(4, lineWidth);
		this.paddingRight = resolve(5, lineWidth);
		this.paddingTop = resolve(6, lineWidth);
		this.paddingBottom = resolve(7, lineWidth);
		int b = this.border != null ? this.border.getBorderWidth() : 0;
		int horizontal = this.marginLeft + this.marginRight + this.paddingLeft + this.paddingRight + 2 * b;
		int vertical = this.marginTop + this.marginBottom + this.paddingTop + this.paddingBottom + 2 * b;
		int line = Math.max(lineWidth - horizontal, 0);
		this.contentWidth = 0;
		this.contentHeight = 0;
		this.cachedLayout = null;
		layoutContent(Math.max(firstLineWidth - horizontal, 0), line, Math.max(availHeight - vertical, 0));
		if (this.cachedLayout == null) {
			this.cachedLayout = LAID_OUT;
		}
		int natural = this.contentWidth;
		if (this.minWidth != null) {
			natural = Math.max(natural, this.minWidth.resolve(lineWidth) - horizontal);
		}
		if (natural > line) {
			natural = line;
		}
		this.naturalWidth = natural + horizontal;
		int target = this.expandWidth ? line : natural;
		if (target != this.contentWidth) {
			adjustToWidth(target);
		}
		this.width = this.contentWidth + horizontal;
		this.height = this.contentHeight + vertical;
		if (this.minHeight != null) {
			this.height = Math.max(this.height, this.minHeight.resolve(availHeight));
		}
		this.itemHeight = this.height;
		this.layoutWidth = lineWidth;
	}

	private int resolve (int side, int available) {
		Dimension d = this.box[side];
		return d != null ? d.resolve(available) : 0;
	}

	/**
	 * Measures the content: sets {@link #contentWidth} and {@link #contentHeight}. An empty item
	 * has no content.
	 *
	 * @param firstLineWidth the width available for the first line of the content
	 * @param lineWidth the width available for the content
	 * @param availHeight the height available for the content
	 */
	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		this.contentWidth = 0;
		this.contentHeight = 0;
	}

	/**
	 * Gives the content its final width, wider than measured (LAYOUT_EXPAND, minimum width) or
	 * narrower when it did not fit.
	 *
	 * @param width the new content width
	 */
	protected void adjustToWidth (int width) {
		this.contentWidth = width;
	}

	/**
	 * Lays the item out when needed and returns its outer height.
	 *
	 * @param firstLineWidth the width available for the first line
	 * @param lineWidth the available width
	 * @param availHeight the available height
	 * @return the outer height
	 */
	public int measureHeight (int firstLineWidth, int lineWidth, int availHeight) {
		if (!isLaidOut() || lineWidth != this.layoutWidth) {
			layout(firstLineWidth, lineWidth, availHeight);
		}
		return this.itemHeight;
	}

	/**
	 * Same as {@link #measureHeight(int, int, int)}.
	 */
	public int getPreferredHeight (int firstLineWidth, int lineWidth, int availHeight) {
		return measureHeight(firstLineWidth, lineWidth, availHeight);
	}

	/**
	 * Lays the item out at the width its content needs, at most the available width, and returns
	 * that outer width; {@link #itemHeight} is set too.
	 *
	 * @param availWidth the available width
	 * @param availHeight the available height
	 * @param extraWidth extra width added to what the content needs
	 * @return the outer width
	 */
	public int measureWidth (int availWidth, int availHeight, int extraWidth) {
		layout(availWidth, availWidth, availHeight);
		int needed = Math.min(availWidth, this.naturalWidth + extraWidth);
		if (needed != this.width) {
			layout(needed, needed, availHeight);
		}
		return this.width;
	}

	/**
	 * @return true when the item is laid out
	 */
	public boolean isLaidOut () {
		return this.cachedLayout != null;
	}

	/**
	 * Drops the layout of the item, and of its parents when asked.
	 *
	 * @param parents true to drop the parents' layouts too
	 */
	public void invalidate (boolean parents) {
		this.cachedLayout = null;
		if (parents) {
			if (this.parent != null) {
				this.parent.invalidate(true);
			}
			if (this.parentContainer != null) {
				this.parentContainer.invalidate(true);
			}
		}
	}

	/**
	 * Drops the layout of the item and its parents and asks for a repaint.
	 */
	public void requestRelayout () {
		invalidate(true);
		requestRepaint();
	}

	/**
	 * Asks the display to paint the screen again.
	 */
	public void requestRepaint () {
		Display display = getDisplay();
		if (display != null) {
			display.repaint();
		}
	}

	// ---------------------------------------------------------------- painting

	/**
	 * Paints the item: aligns it between the borders (LAYOUT_CENTER, LAYOUT_RIGHT), paints
	 * background and border and lets {@link #paintItem} paint the content inside the paddings.
	 *
	 * @param x the left edge of the item
	 * @param y the top edge of the item
	 * @param leftBorder the left edge of the room for the item
	 * @param rightBorder the right edge of the room for the item
	 * @param g the graphics
	 */
	public void paint (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		int avail = rightBorder - leftBorder;
		if (!isLaidOut()) {
			int w = avail > 0 ? avail : screenWidth();
			layout(w, w, screenHeight());
		}
		if (this.width < avail) {
			if (isHorizontallyCentered()) {
				x = leftBorder + (avail - this.width) / 2;
			} else if (this.rightAligned) {
				x = rightBorder - this.width;
			}
		}
		int w = this.width;
		if (rightBorder > x && rightBorder - x < w) {
			w = rightBorder - x;
		}
		this.paintX = x;
		this.paintY = y;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (x >= clipX + clipWidth || y >= clipY + clipHeight || x + w <= clipX || y + this.height <= clipY) {
			return;
		}
		int bx = x + this.marginLeft;
		int by = y + this.marginTop;
		int bw = w - this.marginLeft - this.marginRight;
		int bh = this.height - this.marginTop - this.marginBottom;
		if (this.background != null) {
			this.background.paint(bx, by, bw, bh, g);
		}
		int b = this.border != null ? this.border.getBorderWidth() : 0;
		int left = bx + b + this.paddingLeft;
		int right = bx + bw - b - this.paddingRight;
		int top = by + b + this.paddingTop;
		int innerHeight = bh - 2 * b - this.paddingTop - this.paddingBottom;
		if (isVerticallyCentered()) {
			top += (innerHeight - this.contentHeight) / 2;
		} else if (isBottomAligned()) {
			top += innerHeight - this.contentHeight;
		}
		if (this.font != null) {
			g.setFont(this.font);
		}
		g.setColor(this.fontColor);
		paintItem(left, top, left, right, g);
		if (this.border != null) {
			this.border.paint(bx, by, bw, bh, g);
		}
	}

	/**
	 * Paints the content. Font and colour of the style are set on the graphics already.
	 *
	 * @param x the left edge of the content
	 * @param y the top edge of the content
	 * @param leftBorder the left edge of the room for the content
	 * @param rightBorder the right edge of the room for the content
	 * @param g the graphics
	 */
	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		// an item without content of its own shows only its background and border
	}

	/**
	 * Called on every animation step of the shown screen; works out the time since the last step
	 * and calls {@link #animate}.
	 *
	 * @param time the current time in milliseconds
	 * @param state collects repaint requests
	 */
	public void handleEvent (long time, AnimationState state) {
		long delta = this.lastEventTime == 0 ? 0 : time - this.lastEventTime;
		this.lastEventTime = time;
		animate(delta, state);
	}

	/**
	 * Animates the item. Items that move call {@link AnimationState#requestRepaint()}.
	 *
	 * @param timeDelta milliseconds since the last step
	 * @param state collects repaint requests
	 */
	public void animate (long timeDelta, AnimationState state) {
		// a still item has nothing to animate
	}

	// ---------------------------------------------------------------- focus and visibility

	/**
	 * @return true when the item can take the focus: it is selectable or carries commands
	 */
	public boolean isFocusable () {
		return this.actionMode != 0 || this.defaultCommand != null
			|| (this.commands != null && this.commands.size() > 0);
	}

	/**
	 * Gives the item the focus or takes it away; the focused style is laid over the own style while
	 * focused.
	 *
	 * @param focus true to focus
	 */
	protected void setFocused (boolean focus) {
		ensureStyle();
		if (focus == this.focused) {
			return;
		}
		this.focused = focus;
		LayoutData style = this.focusedStyle != null ? this.focusedStyle : StyleCatalog.focusedStyle;
		if (focus) {
			applyStyle(resolveStyle(style, 1));
		} else {
			onStyleRemoved(style);
		}
		requestRelayout();
	}

	/**
	 * Marks the item as shown on the current screen.
	 */
	protected void show () {
		this.shown = true;
	}

	/**
	 * Marks the item as no longer shown.
	 */
	protected void onHide () {
		this.shown = false;
		this.pressed = false;
	}

	/**
	 * Called when a press of the select key on the item starts.
	 *
	 * @return true when the item takes the press
	 */
	protected boolean notifyPressStart () {
		return isFocusable();
	}

	/**
	 * Closes the open submenus of the other entries of this item's menu.
	 */
	protected void closeOtherSubMenus () {
		if (this.parent instanceof CommandList) {
			CommandList list = (CommandList) this.parent;
			for (int i = 0; i < list.size(); i++) {
				FormItem item = list.get(i);
				if (item != this && item instanceof CommandItem && ((CommandItem) item).hasSubCommands) {
					((CommandItem) item).setOpened(false);
				}
			}
		}
	}

	// ---------------------------------------------------------------- keys and pointer

	/**
	 * Handles a key press. The select key is taken when the item has a command for it.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action of the key
	 * @return true when the key was used
	 */
	protected boolean handleKeyPressed (int keyCode, int gameAction) {
		return isSelectKey(keyCode, gameAction) && getSelectCommand() != null;
	}

	/**
	 * Handles a key release: the select key triggers the default command.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action of the key
	 * @return true when the key was used
	 */
	protected boolean handleKeyReleased (int keyCode, int gameAction) {
		if (isSelectKey(keyCode, gameAction)) {
			Command command = getSelectCommand();
			if (command != null) {
				notifyCommand(command);
				return true;
			}
		}
		return false;
	}

	private boolean isSelectKey (int keyCode, int gameAction) {
		NamedElement screen = getOwner();
		if (screen != null) {
			return screen.isSelectKey(keyCode, gameAction);
		}
		return gameAction == Canvas.FIRE;
	}

	/**
	 * @return the command for FIRE or a tap: the default command, else the only command, else null
	 */
	protected Command getSelectCommand () {
		if (this.defaultCommand != null) {
			return this.defaultCommand;
		}
		if (this.commands != null && this.commands.size() == 1) {
			return (Command) this.commands.get(0);
		}
		return null;
	}

	/**
	 * Handles a pointer press at an absolute position.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the press was used
	 */
	protected boolean handlePress (int x, int y) {
		this.pressed = contains(x, y) && isFocusable();
		return this.pressed;
	}

	/**
	 * Handles a pointer release: a tap triggers the default command.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the release was used
	 */
	protected boolean handleRelease (int x, int y) {
		boolean wasPressed = this.pressed;
		this.pressed = false;
		if (wasPressed && contains(x, y)) {
			Command command = getSelectCommand();
			if (command != null) {
				notifyCommand(command);
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a pointer drag.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the drag was used
	 */
	protected boolean handleDrag (int x, int y) {
		if (this.pressed && !contains(x, y)) {
			this.pressed = false;
		}
		return false;
	}

	/**
	 * Tells whether an absolute position lies on the item as it was painted last.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @return true when the position is inside the item
	 */
	public boolean contains (int x, int y) {
		return x >= this.paintX && x < this.paintX + this.width
			&& y >= this.paintY && y < this.paintY + this.height;
	}

	// ---------------------------------------------------------------- commands and attributes

	/**
	 * Adds a command to the item. It is shown in the screen's menu while the item has the focus.
	 *
	 * @param command the command
	 */
	public void addCommand (Command command) {
		if (this.commands == null) {
			this.commands = new ObjectList(2);
		}
		if (this.commands.indexOf(command) == -1) {
			this.commands.add(command);
		}
	}

	/**
	 * Removes a command from the item.
	 *
	 * @param command the command
	 */
	public void removeCommand (Command command) {
		if (this.commands != null) {
			int index = this.commands.indexOf(command);
			if (index != -1) {
				this.commands.removeAt(index);
			}
		}
		if (this.defaultCommand == command) {
			this.defaultCommand = null;
		}
	}

	/**
	 * Sets the command triggered by FIRE or a tap; it is added to the item's commands too.
	 *
	 * @param command the command, null for none
	 */
	public void setDefaultCommand (Command command) {
		this.defaultCommand = command;
		if (command != null) {
			addCommand(command);
		}
	}

	/**
	 * Tells whether the item carries a command.
	 *
	 * @param command the command
	 * @return true when it is one of the item's commands
	 */
	public boolean hasCommand (Command command) {
		return this.commands != null && this.commands.indexOf(command) != -1;
	}

	/**
	 * Sets the listener that receives the item's commands.
	 *
	 * @param listener the listener
	 */
	public void setListener (UiActionListener listener) {
		this.itemListener = listener;
	}

	/**
	 * Delivers one of the item's commands: to the item listener, or to the screen's listener when
	 * the item has none.
	 *
	 * @param command the command
	 */
	protected void notifyCommand (Command command) {
		if (this.itemListener != null) {
			this.itemListener.commandAction(command, this);
		} else {
			NamedElement screen = getOwner();
			if (screen != null) {
				screen.notifyListener(command);
			}
		}
	}

	/**
	 * Stores an application value on the item.
	 *
	 * @param key the key
	 * @param value the value, null removes the key
	 */
	public void setAttribute (Object key, Object value) {
		if (this.attributes == null) {
			this.attributes = new Hashtable(4);
		}
		if (value == null) {
			this.attributes.remove(key);
		} else {
			this.attributes.put(key, value);
		}
	}

	/**
	 * Returns an application value stored on the item.
	 *
	 * @param key the key
	 * @return the value, or null
	 */
	public Object getAttribute (Object key) {
		return this.attributes == null ? null : this.attributes.get(key);
	}

	// ---------------------------------------------------------------- environment

	/**
	 * @return the screen showing the item, found up the parents, or null
	 */
	public NamedElement getOwner () {
		FormItem item = this;
		while (item != null) {
			if (item.owner != null) {
				return item.owner;
			}
			item = item.parent != null ? item.parent : item.parentContainer;
		}
		return null;
	}

	/**
	 * @return the display of the item's screen
	 */
	public Display getDisplay () {
		NamedElement screen = getOwner();
		return screen != null ? screen.getDisplay() : Display.instance;
	}

	/**
	 * @return the type name used for style lookup of unnamed items
	 */
	protected String getTypeName () {
		return "item";
	}

	static int screenWidth () {
		return Display.instance != null ? Display.instance.getWidth() : 240;
	}

	static int screenHeight () {
		return Display.instance != null ? Display.instance.getHeight() : 320;
	}
}
