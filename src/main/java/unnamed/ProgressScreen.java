package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An alert: a title, an optional image and a text, shown over the previous screen when its style
 * makes it a popup (style key 116). Its {@link AlertKind} decides how it goes away:
 * <ul>
 * <li>INFO without commands goes to the next screen after a few seconds, or when a key is
 * pressed and released on it;</li>
 * <li>CONFIRM waits for one of its commands;</li>
 * <li>PROGRESS shows an activity indicator from {@link #startProgress()} on, until it gets a
 * command or another screen is shown.</li>
 * </ul>
 * The next screen is the one given to {@link #show(Display, ProgressScreen, Screen)}, else the
 * screen that was shown before the alert. Commands go to the listener of the alert; an alert
 * without a listener hands them, with itself as source, to the listener of the screen it came
 * from, and goes back to that screen when there is none.
 */
public class ProgressScreen extends NamedElement {

	/**
	 * how long an INFO alert stays, in milliseconds
	 */
	private static final long INFO_TIMEOUT = 3000;

	/**
	 * the style of the alert's text: centred, with some room around it
	 */
	private static final LayoutData TEXT_STYLE = new LayoutData("alerttext", 0x803, null, null,
		new short[] { -6 }, new Object[] { new Dimension(5, false) });

	private final AlertKind kind;

	private final CommandList body;

	private final LabelItem textItem;

	private Indicator indicator;

	/**
	 * the screen shown when the alert goes away, given to show(display, alert, next)
	 */
	private Screen next;

	/**
	 * the screen that was shown before the alert
	 */
	private Screen previous;

	/**
	 * when the alert was shown, 0 while it is not shown
	 */
	private long shownAt;

	/**
	 * whether a key was pressed while the alert was shown
	 */
	private boolean keyDown;

	/**
	 * Creates an alert.
	 *
	 * @param title the title, null for none
	 * @param text the text
	 * @param image an image shown above the text, may be null
	 * @param kind the kind of alert
	 * @param style the style of the alert
	 */
	public ProgressScreen(String title, String text, Image image, AlertKind kind, LayoutData style) {
		super("alert", true, style);
		this.kind = kind;
		this.body = new CommandList(false, this);
		this.content = this.body;
		if (image != null) {
			this.body.add(new Picture(image));
		}
		this.textItem = new LabelItem(null, text, TEXT_STYLE);
		this.body.add(this.textItem);
		if (title != null) {
			setTitle(title);
		}
	}

	/**
	 * Creates a progress alert without a title.
	 *
	 * @param text the text
	 * @param style the style of the alert
	 */
	public ProgressScreen(String text, LayoutData style) {
		this(null, text, null, AlertKind.PROGRESS, style);
	}

	protected String getTypeName() {
		return "alert";
	}

	/**
	 * Shows an alert; when it goes away by itself, the next screen is shown.
	 *
	 * @param display the display
	 * @param alert the alert
	 * @param next the screen to show after the alert, null for the screen shown before it
	 */
	public static void show(Display display, ProgressScreen alert, Screen next) {
		alert.next = next;
		display.setCurrent(alert);
	}

	/**
	 * Gets the alert ready to be made current by the caller: a progress alert starts its
	 * indicator.
	 */
	public void show() {
		startProgress();
	}

	/**
	 * Starts the activity indicator of a progress alert; other kinds have none.
	 */
	public void startProgress() {
		if (this.kind == AlertKind.PROGRESS && this.indicator == null && this.commands.size() == 0) {
			this.indicator = new Indicator();
			this.body.add(this.indicator);
		}
	}

	/**
	 * Replaces the text.
	 *
	 * @param text the new text
	 */
	public void setText(String text) {
		this.textItem.setText(text);
		repaint();
	}

	/**
	 * Adds a command. A progress alert with a command waits for the user, so its indicator goes.
	 */
	public void addCommand(Command command) {
		super.addCommand(command);
		if (this.indicator != null) {
			this.body.remove(this.body.indexOf(this.indicator));
			this.indicator = null;
		}
	}

	protected void onShow() {
		super.onShow();
		Display d = getDisplay();
		Screen before = d != null ? d.getPrevious() : null;
		if (before instanceof ProgressScreen) {
			before = ((ProgressScreen) before).previous;
		}
		if (before != this) {
			this.previous = before;
		}
		this.shownAt = System.currentTimeMillis();
		this.keyDown = false;
	}

	protected void onHide() {
		super.onHide();
		this.shownAt = 0;
	}

	/**
	 * @return true when the alert goes away by itself or on any key
	 */
	private boolean isDismissable() {
		return this.kind == AlertKind.INFO && this.commands.size() == 0;
	}

	/**
	 * Shows the next screen, or the one shown before the alert.
	 */
	private void dismiss() {
		Screen target = this.next != null ? this.next : this.previous;
		Display d = getDisplay();
		this.shownAt = 0;
		if (target != null && d != null && d.getCurrent() == this) {
			d.setCurrent(target);
		}
	}

	protected void notifyListener(Command command) {
		if (this.listener != null) {
			super.notifyListener(command);
		} else if (this.previous instanceof NamedElement && ((NamedElement) this.previous).listener != null) {
			((NamedElement) this.previous).listener.commandAction(command, this);
		} else {
			dismiss();
		}
	}

	protected void keyPressed(int keyCode, int gameAction) {
		this.keyDown = true;
		super.keyPressed(keyCode, gameAction);
	}

	protected void keyReleased(int keyCode, int gameAction) {
		// only a key pressed on the alert counts: the release of the key that opened it does not
		if (isDismissable() && this.keyDown) {
			dismiss();
		} else {
			super.keyReleased(keyCode, gameAction);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (isDismissable()) {
			dismiss();
		} else {
			super.pointerReleased(x, y);
		}
	}

	protected void animate(long time, AnimationState state) {
		super.animate(time, state);
		if (isDismissable() && this.shownAt != 0 && time - this.shownAt >= INFO_TIMEOUT) {
			dismiss();
		}
	}

	/**
	 * An image centred in its row.
	 */
	private static class Picture extends FormItem {
		private final Image image;

		Picture(Image image) {
			super(null, null);
			this.image = image;
		}

		protected void layoutContent(int firstLineWidth, int lineWidth, int availHeight) {
			this.contentWidth = lineWidth;
			this.contentHeight = this.image.getHeight() + 4;
		}

		protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
			g.drawImage(this.image, (leftBorder + rightBorder) / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * A row of dots with one highlighted dot moving along it.
	 */
	private static class Indicator extends FormItem {
		private static final int DOTS = 8;
		private static final int SIZE = 6;
		private static final int STEP_TIME = 120;

		private int phase;
		private long pending;

		Indicator() {
			super(null, null);
		}

		protected void layoutContent(int firstLineWidth, int lineWidth, int availHeight) {
			this.contentWidth = lineWidth;
			this.contentHeight = SIZE + 8;
		}

		public void animate(long timeDelta, AnimationState state) {
			this.pending += timeDelta;
			if (this.pending >= STEP_TIME) {
				this.phase = (this.phase + (int) (this.pending / STEP_TIME)) % DOTS;
				this.pending %= STEP_TIME;
				state.requestRepaint();
			}
		}

		protected void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
			int rowWidth = DOTS * SIZE * 2 - SIZE;
			int dotX = (leftBorder + rightBorder - rowWidth) / 2;
			for (int i = 0; i < DOTS; i++) {
				g.setColor(i == this.phase ? 0x3B5998 : 0xAFBDD4);
				g.fillArc(dotX + i * SIZE * 2, y + 4, SIZE, SIZE, 0, 360);
			}
		}
	}
}
