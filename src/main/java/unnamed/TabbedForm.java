package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen with tabs: a row of tab icons on top of the selected tab's form. The title, ticker,
 * items and commands shown are those of the selected form, and its commands reach the form's
 * listener with the form as source. LEFT and RIGHT, or a tap on an icon, select another tab.
 */
public class TabbedForm extends NamedElement {
	private final Vector forms = new Vector(4);
	private final TabBar tabBar = new TabBar();
	private int selected = -1;

	/**
	 * Creates a tabbed screen.
	 *
	 * @param title the title shown while the selected form has none
	 * @param style the style of the screen
	 */
	public TabbedForm(String title, LayoutData style) {
		super("tabbedpane", true, style);
		if (title != null) {
			setTitle(title);
		}
		this.tabBar.owner = this;
	}

	protected String getTypeName() {
		return "tabbedpane";
	}

	/**
	 * Adds a tab. The first tab added is selected.
	 *
	 * @param form the form shown while the tab is selected
	 * @param icon the icon of the tab, may be null
	 * @param label the text below the icon, may be empty
	 * @param iconStyle the style of the icon (its focused style marks the selected tab)
	 */
	public void addTab(BaseForm form, Image icon, String label, LayoutData iconStyle) {
		this.forms.addElement(form);
		form.tabs = this;
		this.tabBar.addIcon(new TabIcon(label, icon, iconStyle));
		if (this.selected == -1) {
			setSelectedTab(0);
		}
	}

	/**
	 * Selects the tab of the given form.
	 *
	 * @param form one of the tab forms
	 * @return this screen
	 */
	TabbedForm select(BaseForm form) {
		setSelectedTab(this.forms.indexOf(form));
		return this;
	}

	/**
	 * @return the form of the selected tab, or null
	 */
	public BaseForm getSelectedForm() {
		return this.selected == -1 ? null : (BaseForm) this.forms.elementAt(this.selected);
	}

	/**
	 * Selects a tab.
	 *
	 * @param index the position of the tab
	 */
	private void setSelectedTab(int index) {
		if (index < 0 || index >= this.forms.size() || index == this.selected) {
			return;
		}
		closeMenu();
		BaseForm old = getSelectedForm();
		if (old != null) {
			this.tabBar.icon(this.selected).setFocused(false);
			if (isShown()) {
				old.onHide();
			}
		}
		this.selected = index;
		BaseForm form = getSelectedForm();
		this.tabBar.icon(index).setFocused(true);
		this.content = form.content;
		if (isShown()) {
			form.onShow();
		}
		syncWithForm();
		repaint();
	}

	/**
	 * Takes over the title and the ticker of the selected form, which may have changed.
	 */
	private void syncWithForm() {
		BaseForm form = getSelectedForm();
		if (form == null) {
			return;
		}
		String text = form.getTitle();
		if (text != null && text.length() > 0 && !text.equals(getTitle())) {
			setTitle(text);
		}
		this.ticker = form.ticker;
		if (this.ticker != null && !this.ticker.shown && isShown()) {
			this.ticker.show();
		}
	}

	protected void onShow() {
		syncWithForm();
		super.onShow();
		this.tabBar.show();
		BaseForm form = getSelectedForm();
		if (form != null) {
			form.onShow();
		}
	}

	protected void onHide() {
		super.onHide();
		this.tabBar.onHide();
		BaseForm form = getSelectedForm();
		if (form != null) {
			form.onHide();
		}
	}

	protected void paintScreen(Graphics g) {
		syncWithForm();
		super.paintScreen(g);
	}

	/**
	 * Paints the tab icons at the top of the content area and the selected form below them.
	 */
	protected void paint(Graphics g) {
		int w = this.contentAreaWidth;
		int barHeight = this.tabBar.measureHeight(w, w, this.contentAreaHeight);
		this.tabBar.paint(this.contentX, this.contentY, this.contentX, this.contentX + w, g);
		this.contentY += barHeight;
		this.contentAreaHeight = Math.max(this.contentAreaHeight - barHeight, 0);
		g.clipRect(this.contentX, this.contentY, w, this.contentAreaHeight);
		BaseForm form = getSelectedForm();
		if (form != null && form.layoutDefinition.background != null) {
			form.layoutDefinition.background.paint(this.contentX, this.contentY, w, this.contentAreaHeight, g);
		}
		super.paint(g);
	}

	/**
	 * The focused item's commands, then the selected form's commands.
	 */
	protected void collectCommands(ObjectList into) {
		super.collectCommands(into);
		BaseForm form = getSelectedForm();
		if (form != null) {
			for (int i = 0; i < form.commands.size(); i++) {
				Object command = form.commands.get(i);
				if (into.indexOf(command) == -1) {
					into.add(command);
				}
			}
		}
	}

	/**
	 * Hands a command to the selected form's listener, with the form as source.
	 */
	protected void notifyListener(Command command) {
		BaseForm form = getSelectedForm();
		if (form != null && form.commands.indexOf(command) != -1) {
			form.notifyListener(command);
		} else {
			super.notifyListener(command);
		}
	}

	protected boolean handleContentKeyPressed(int keyCode, int gameAction) {
		if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
			int count = this.forms.size();
			if (gameAction == Canvas.LEFT && count > 1) {
				setSelectedTab((this.selected + count - 1) % count);
				return true;
			}
			if (gameAction == Canvas.RIGHT && count > 1) {
				setSelectedTab((this.selected + 1) % count);
				return true;
			}
		}
		return super.handleContentKeyPressed(keyCode, gameAction);
	}

	protected boolean handleContentPress(int x, int y) {
		if (this.tabBar.contains(x, y)) {
			int index = this.tabBar.indexAt(x);
			if (index != -1) {
				setSelectedTab(index);
			}
			return true;
		}
		return super.handleContentPress(x, y);
	}

	/**
	 * The row of tab icons, each taking an equal share of the width.
	 */
	private static class TabBar extends FormItem {
		private final ObjectList icons = new ObjectList(4);
		private int cellWidth;

		TabBar() {
			super("tabbedpaneicons", StyleCatalog.tabbedPaneIconsStyle);
		}

		void addIcon(TabIcon icon) {
			icon.parent = this;
			this.icons.add(icon);
			requestRelayout();
		}

		TabIcon icon(int index) {
			return (TabIcon) this.icons.get(index);
		}

		int indexAt(int x) {
			if (this.cellWidth <= 0) {
				return -1;
			}
			int index = (x - this.paintX - this.marginLeft - this.paddingLeft) / this.cellWidth;
			return index >= 0 && index < this.icons.size() ? index : -1;
		}

		protected void layoutContent(int firstLineWidth, int lineWidth, int availHeight) {
			int count = Math.max(this.icons.size(), 1);
			this.cellWidth = lineWidth / count;
			int tallest = 0;
			for (int i = 0; i < this.icons.size(); i++) {
				TabIcon icon = icon(i);
				icon.layout(this.cellWidth, this.cellWidth, availHeight);
				tallest = Math.max(tallest, icon.height);
			}
			this.contentWidth = lineWidth;
			this.contentHeight = tallest;
		}

		protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
			for (int i = 0; i < this.icons.size(); i++) {
				int cellX = x + i * this.cellWidth;
				icon(i).paint(cellX, y, cellX, cellX + this.cellWidth, g);
			}
		}

		protected void show() {
			super.show();
			for (int i = 0; i < this.icons.size(); i++) {
				icon(i).show();
			}
		}

		protected void onHide() {
			super.onHide();
			for (int i = 0; i < this.icons.size(); i++) {
				icon(i).onHide();
			}
		}
	}

	/**
	 * One tab: its icon with the label below it.
	 */
	private static class TabIcon extends FormItem {
		private final String label;
		private final Image image;

		TabIcon(String label, Image image, LayoutData style) {
			super("tabicon", style);
			this.label = label;
			this.image = image;
		}

		private boolean hasLabel() {
			return this.label != null && this.label.length() > 0;
		}

		protected void layoutContent(int firstLineWidth, int lineWidth, int availHeight) {
			Font f = this.font != null ? this.font : Font.getDefaultFont();
			int w = this.image != null ? this.image.getWidth() : 0;
			int h = this.image != null ? this.image.getHeight() : 0;
			if (hasLabel()) {
				w = Math.max(w, f.stringWidth(this.label));
				h += f.getHeight();
			}
			this.contentWidth = Math.min(w, lineWidth);
			this.contentHeight = h;
		}

		protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
			int centre = (leftBorder + rightBorder) / 2;
			if (this.image != null) {
				g.drawImage(this.image, centre, y, Graphics.HCENTER | Graphics.TOP);
				y += this.image.getHeight();
			}
			if (hasLabel()) {
				g.drawString(this.label, centre, y, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
