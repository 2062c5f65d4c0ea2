package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items with focus and scrolling: the item list of a form, the options menu and
 * its submenus. UP and DOWN move the focus between the items that can take it and scroll the list;
 * other keys go to the focused item first. When a height is set ({@link #layoutWithHeight}) the
 * list shows that much of its items and scrolls.
 */
public class CommandList extends FormItem {

	/**
	 * the items
	 */
	private final ObjectList items = new ObjectList(8);

	/**
	 * the focused item, or null
	 */
	protected FormItem focusedChild;

	/**
	 * whether the list takes key input (a submenu opened by its entry)
	 */
	protected boolean inputActive;

	/**
	 * whether the first item that can take the focus is focused when the list gets items or is shown
	 */
	private final boolean focusFirst;

	/**
	 * whether the list takes the whole available width, as the item list of a form does
	 */
	protected boolean fill;

	/**
	 * how far the items are scrolled up, in pixels
	 */
	private int scrollOffset;

	/**
	 * the outer height the list may take, 0 for no limit
	 */
	private int viewportHeight;

	/**
	 * the height of all items
	 */
	private int fullHeight;

	/**
	 * an item to scroll into view at the next layout, or -1
	 */
	private int pendingScrollIndex = -1;

	/**
	 * whether the focused item has to be scrolled into view at the next layout
	 */
	private boolean scrollToFocus;

	/**
	 * pointer state: the item under the press, the last y and whether the pointer was dragged
	 */
	private FormItem pressedChild;

	private int lastPointerY;

	private int pressPointerY;

	private boolean dragged;

	/**
	 * the display the list was shown on with {@link #showAt}
	 */
	private Display display;

	/**
	 * Creates a list.
	 *
	 * @param focusFirst whether the first item that can take the focus gets it
	 */
	public CommandList (boolean focusFirst) {
		this(focusFirst, null);
	}

	/**
	 * Creates a list shown by a screen.
	 *
	 * @param focusFirst whether the first item that can take the focus gets it
	 * @param owner the screen
	 */
	public CommandList (boolean focusFirst, NamedElement owner) {
		super(null, null);
		this.focusFirst = focusFirst;
		this.owner = owner;
		this.actionMode = 1;
	}

	// ---------------------------------------------------------------- items

	/**
	 * @return the number of items
	 */
	public int size () {
		return this.items.size();
	}

	/**
	 * @param index the position
	 * @return the item at the position
	 */
	public FormItem get (int index) {
		return (FormItem) this.items.get(index);
	}

	/**
	 * @param item an item
	 * @return its position, or -1
	 */
	public int indexOf (FormItem item) {
		return this.items.indexOf(item);
	}

	/**
	 * Appends an item.
	 *
	 * @param item the item
	 */
	public void add (FormItem item) {
		insert(this.items.size(), item);
	}

	/**
	 * Inserts an item before a position.
	 *
	 * @param index the position
	 * @param item the item
	 */
	public void insert (int index, FormItem item) {
		item.parent = this;
		synchronized (this.items) {
			this.items.insert(index, item);
		}
		if (this.shown) {
			item.show();
		}
		if (this.focusedChild == null && this.focusFirst && item.isFocusable()) {
			focus(item, false);
		}
		requestRelayout();
	}

	/**
	 * Replaces the item at a position; the new item takes over the focus.
	 *
	 * @param index the position
	 * @param item the new item
	 */
	public void set (int index, FormItem item) {
		FormItem old = get(index);
		item.parent = this;
		synchronized (this.items) {
			this.items.set(index, item);
		}
		old.onHide();
		if (this.shown) {
			item.show();
		}
		if (old == this.focusedChild) {
			old.setFocused(false);
			this.focusedChild = null;
			if (item.isFocusable()) {
				focus(item, false);
			}
		}
		requestRelayout();
	}

	/**
	 * Removes the item at a position; the focus moves to the item that takes its place.
	 *
	 * @param index the position
	 * @return the removed item
	 */
	public FormItem remove (int index) {
		FormItem old;
		synchronized (this.items) {
			old = (FormItem) this.items.removeAt(index);
		}
		old.onHide();
		if (old == this.focusedChild) {
			old.setFocused(false);
			this.focusedChild = null;
			int next = findFocusable(index, 1);
			if (next == -1) {
				next = findFocusable(index - 1, -1);
			}
			if (next != -1 && this.focusFirst) {
				focus(get(next), true);
			}
		}
		requestRelayout();
		return old;
	}

	/**
	 * Removes all items.
	 */
	public void clear () {
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			children[i].onHide();
		}
		if (this.focusedChild != null) {
			this.focusedChild.setFocused(false);
			this.focusedChild = null;
		}
		synchronized (this.items) {
			this.items.clear();
		}
		this.scrollOffset = 0;
		requestRelayout();
	}

	/**
	 * Copies the items, so that layout, painting and events work on a stable set while the
	 * application changes the list from another thread.
	 */
	private FormItem[] snapshot () {
		synchronized (this.items) {
			return (FormItem[]) this.items.toArray(new FormItem[this.items.size()]);
		}
	}

	// ---------------------------------------------------------------- focus and scrolling

	/**
	 * @return the position of the focused item, or -1
	 */
	public int getFocusIndex () {
		return this.focusedChild == null ? -1 : this.items.indexOf(this.focusedChild);
	}

	/**
	 * Focuses the item at a position and scrolls it into view; -1 takes the focus away.
	 *
	 * @param index the position, or -1
	 */
	public void setFocusIndex (int index) {
		if (index < 0 || index >= this.items.size()) {
			if (this.focusedChild != null) {
				this.focusedChild.setFocused(false);
				this.focusedChild = null;
				requestRepaint();
			}
			return;
		}
		focus(get(index), true);
	}

	/**
	 * Scrolls the item at a position into view at the next layout, and focuses it when it can take
	 * the focus.
	 *
	 * @param index the position
	 */
	public void scrollTo (int index) {
		if (index < 0 || index >= this.items.size()) {
			return;
		}
		FormItem item = get(index);
		if (item.isFocusable()) {
			focus(item, true);
		}
		this.pendingScrollIndex = index;
		requestRepaint();
	}

	private void focus (FormItem item, boolean scroll) {
		if (item != this.focusedChild) {
			if (this.focusedChild != null) {
				this.focusedChild.setFocused(false);
			}
			this.focusedChild = item;
			item.setFocused(true);
		}
		this.scrollToFocus = scroll;
		requestRepaint();
	}

	/**
	 * Sets how far the items are scrolled up.
	 *
	 * @param offset the offset in pixels
	 */
	public void setScrollOffset (int offset) {
		this.scrollOffset = offset;
		clampScroll();
		requestRepaint();
	}

	/**
	 * @return how far the items are scrolled up, in pixels
	 */
	public int getScrollOffset () {
		return this.scrollOffset;
	}

	/**
	 * @return the height of all items
	 */
	public int getFullHeight () {
		return this.fullHeight;
	}

	private void clampScroll () {
		int max = this.fullHeight - this.contentHeight;
		if (this.scrollOffset > max) {
			this.scrollOffset = max;
		}
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
		}
	}

	private void scrollIntoView (FormItem item) {
		int view = this.contentHeight;
		if (item.offsetY < this.scrollOffset || item.height > view) {
			this.scrollOffset = item.offsetY;
		} else if (item.offsetY + item.height > this.scrollOffset + view) {
			this.scrollOffset = item.offsetY + item.height - view;
		}
		clampScroll();
	}

	private int findFocusable (int from, int step) {
		for (int i = from; i >= 0 && i < this.items.size(); i += step) {
			if (get(i).isFocusable()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves the focus one item up or down, or scrolls when the focused item is larger than the
	 * visible part or no item can take the focus.
	 *
	 * @param step -1 for up, 1 for down
	 * @return true when the focus moved or the list scrolled
	 */
	protected boolean moveFocus (int step) {
		int view = this.contentHeight;
		int scrollStep = Math.max(view / 3, 10);
		FormItem current = this.focusedChild;
		if (current != null && isLaidOut()) {
			if (step > 0 && current.offsetY + current.height > this.scrollOffset + view) {
				return scrollBy(scrollStep);
			}
			if (step < 0 && current.offsetY < this.scrollOffset) {
				return scrollBy(-scrollStep);
			}
		}
		int from = current == null ? (step > 0 ? 0 : this.items.size() - 1) : this.items.indexOf(current) + step;
		int next = findFocusable(from, step);
		if (next != -1) {
			FormItem item = get(next);
			if (isLaidOut() && (step > 0 ? item.offsetY > this.scrollOffset + view + scrollStep
					: item.offsetY + item.height < this.scrollOffset - scrollStep)) {
				// the next item is far away: scroll towards it first
				return scrollBy(step * scrollStep);
			}
			focus(item, true);
			return true;
		}
		return scrollBy(step * scrollStep);
	}

	private boolean scrollBy (int delta) {
		int before = this.scrollOffset;
		this.scrollOffset += delta;
		clampScroll();
		if (this.scrollOffset != before) {
			requestRepaint();
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- layout and painting

	/**
	 * Limits the outer height of the list; it scrolls when its items need more. The list is laid
	 * out again at its last width.
	 *
	 * @param height the outer height, 0 for no limit
	 */
	public void layoutWithHeight (int height) {
		this.viewportHeight = height;
		int w = this.layoutWidth > 0 ? this.layoutWidth : screenWidth();
		layout(w, w, height > 0 ? height : screenHeight());
	}

	/**
	 * Lays the list out for a width and an outer height, unless it is laid out for them already.
	 *
	 * @param width the outer width
	 * @param height the outer height
	 */
	public void layoutIn (int width, int height) {
		if (!isLaidOut() || childrenChanged() || width != this.layoutWidth || height != this.viewportHeight) {
			this.viewportHeight = height;
			layout(width, width, height);
		}
	}

	private boolean childrenChanged () {
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			if (!children[i].isLaidOut()) {
				return true;
			}
		}
		return false;
	}

	protected void layoutContent (int firstLineWidth, int lineWidth, int availHeight) {
		FormItem[] children = snapshot();
		int y = 0;
		int widest = 0;
		for (int i = 0; i < children.length; i++) {
			FormItem item = children[i];
			item.measureHeight(lineWidth, lineWidth, availHeight);
			item.offsetX = 0;
			item.offsetY = y;
			y += item.height;
			if (item.naturalWidth > widest) {
				widest = item.naturalWidth;
			}
		}
		this.fullHeight = y;
		this.contentWidth = this.fill ? lineWidth : Math.min(widest, lineWidth);
		this.contentHeight = this.viewportHeight > 0 ? Math.min(y, availHeight) : y;
		clampScroll();
	}

	/**
	 * Scrolls the item asked for by {@link #scrollTo} or the newly focused item into view, once the
	 * list is laid out for painting.
	 */
	private void applyPendingScroll () {
		if (this.pendingScrollIndex >= 0 && this.pendingScrollIndex < this.items.size()) {
			scrollIntoView(get(this.pendingScrollIndex));
			this.scrollToFocus = false;
		} else if (this.scrollToFocus && this.focusedChild != null && this.focusedChild.parent == this) {
			scrollIntoView(this.focusedChild);
		}
		this.pendingScrollIndex = -1;
		this.scrollToFocus = false;
	}

	protected void adjustToWidth (int width) {
		super.adjustToWidth(width);
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			if (children[i].layoutWidth != width) {
				children[i].layout(width, width, screenHeight());
			}
		}
		int y = 0;
		for (int i = 0; i < children.length; i++) {
			children[i].offsetY = y;
			y += children[i].height;
		}
		this.fullHeight = y;
		if (this.viewportHeight <= 0) {
			this.contentHeight = y;
		}
	}

	public void paint (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (isLaidOut() && childrenChanged()) {
			int w = this.layoutWidth;
			layout(w, w, this.viewportHeight > 0 ? this.viewportHeight : screenHeight());
		}
		super.paint(x, y, leftBorder, rightBorder, g);
	}

	protected void paintItem (int x, int y, int leftBorder, int rightBorder, Graphics g) {
		applyPendingScroll();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(leftBorder, y, rightBorder - leftBorder, this.contentHeight);
		int top = g.getClipY();
		int bottom = top + g.getClipHeight();
		FormItem[] children = snapshot();
		FormItem opened = this.focusedChild;
		if (!(opened instanceof CommandItem && ((CommandItem) opened).subCommands != null
				&& ((CommandItem) opened).subCommands.shown)) {
			opened = null;
		}
		for (int i = 0; i < children.length; i++) {
			FormItem item = children[i];
			int itemY = y + item.offsetY - this.scrollOffset;
			if (item == opened) {
				continue;
			}
			if (itemY + item.height <= top || itemY >= bottom) {
				item.paintY = Integer.MIN_VALUE / 2;
				continue;
			}
			item.paint(leftBorder, itemY, leftBorder, rightBorder, g);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// an entry with an open submenu is painted again without the list's clip, so that the
		// submenu can reach beyond the list
		if (opened != null) {
			opened.paint(leftBorder, y + opened.offsetY - this.scrollOffset, leftBorder, rightBorder, g);
		}
	}

	// ---------------------------------------------------------------- visibility and events

	/**
	 * Marks the list and its items as shown; focuses the first item when the list does that.
	 */
	protected void show () {
		super.show();
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			children[i].show();
		}
		if (this.focusedChild == null && this.focusFirst) {
			int first = findFocusable(0, 1);
			if (first != -1) {
				focus(get(first), true);
			}
		}
	}

	/**
	 * Shows the list on a display with the item at a position at the top.
	 *
	 * @param display the display
	 * @param index the position of the first visible item
	 */
	public void showAt (Display display, int index) {
		this.display = display;
		show();
		this.scrollOffset = 0;
		if (index > 0 && index < this.items.size()) {
			this.pendingScrollIndex = index;
		}
		requestRepaint();
	}

	public Display getDisplay () {
		return this.display != null ? this.display : super.getDisplay();
	}

	protected void onHide () {
		super.onHide();
		this.inputActive = false;
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			children[i].onHide();
		}
	}

	public void handleEvent (long time, AnimationState state) {
		super.handleEvent(time, state);
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			if (children[i].interactive) {
				children[i].handleEvent(time, state);
			}
		}
	}

	public boolean isFocusable () {
		return findFocusable(0, 1) != -1;
	}

	protected boolean handleKeyPressed (int keyCode, int gameAction) {
		FormItem current = this.focusedChild;
		if (current != null && current.handleKeyPressed(keyCode, gameAction)) {
			return true;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return false;
		}
		if (gameAction == Canvas.UP) {
			return moveFocus(-1);
		}
		if (gameAction == Canvas.DOWN) {
			return moveFocus(1);
		}
		return false;
	}

	protected boolean handleKeyReleased (int keyCode, int gameAction) {
		FormItem current = this.focusedChild;
		return current != null && current.handleKeyReleased(keyCode, gameAction);
	}

	/**
	 * A press focuses the item under the pointer and hands the press to it.
	 */
	protected boolean handlePress (int x, int y) {
		this.pressedChild = null;
		this.dragged = false;
		this.lastPointerY = y;
		this.pressPointerY = y;
		if (!contains(x, y)) {
			return false;
		}
		FormItem[] children = snapshot();
		for (int i = 0; i < children.length; i++) {
			FormItem item = children[i];
			if (item.contains(x, y)) {
				this.pressedChild = item;
				if (item.isFocusable()) {
					focus(item, false);
				}
				item.handlePress(x, y);
				break;
			}
		}
		return true;
	}

	/**
	 * A drag scrolls the list.
	 */
	protected boolean handleDrag (int x, int y) {
		if (this.pressedChild != null && !this.dragged && this.pressedChild.handleDrag(x, y)) {
			return true;
		}
		if (!this.dragged && Math.abs(y - this.pressPointerY) < 6) {
			return false;
		}
		this.dragged = true;
		scrollBy(this.lastPointerY - y);
		this.lastPointerY = y;
		return true;
	}

	/**
	 * A release on the pressed item triggers it, unless the pointer was dragged.
	 */
	protected boolean handleRelease (int x, int y) {
		FormItem item = this.pressedChild;
		this.pressedChild = null;
		if (item == null || this.dragged || !item.contains(x, y)) {
			return this.dragged;
		}
		if (!item.handleRelease(x, y) && item.isFocusable()) {
			item.handleKeyPressed(0, Canvas.FIRE);
			item.handleKeyReleased(0, Canvas.FIRE);
		}
		return true;
	}

	protected String getTypeName () {
		return "list";
	}
}
