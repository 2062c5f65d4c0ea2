package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one full-screen canvas all screens are drawn on. {@link #setCurrent(Screen)} shows a screen:
 * the canvas paints it and hands it keys and pointer events; an animation thread gives the shown
 * screen an animation step every 50 ms on the event thread.
 */
public class Display extends Canvas {

	/**
	 * the display of the application, created by {@link #getDisplay(MIDlet)}
	 */
	static Display instance;

	private static final int ANIMATION_INTERVAL = 50;

	/**
	 * the lcdui display the canvas is shown on
	 */
	private final javax.microedition.lcdui.Display device;

	private Screen current;

	private Screen previous;

	private final AnimationState animationState = new AnimationState();

	private Thread animator;

	private boolean stepPending;

	/**
	 * one animation step, run on the event thread
	 */
	private final Runnable animationStep = new Runnable() {
		public void run () {
			animationStep();
		}
	};

	private Display (javax.microedition.lcdui.Display device) {
		this.device = device;
		setFullScreenMode(true);
	}

	/**
	 * Returns the display of the application, creating it on the first call.
	 *
	 * @param midlet the application
	 * @return the display
	 */
	public static synchronized Display getDisplay (MIDlet midlet) {
		if (instance == null) {
			instance = new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
		}
		return instance;
	}

	/**
	 * Shows a screen: the current screen is hidden, the new one shown and the canvas made the
	 * current lcdui displayable.
	 *
	 * @param screen the screen, null is ignored
	 */
	public void setCurrent (Screen screen) {
		if (screen == null) {
			return;
		}
		// A tab's form is shown inside its tabbed screen, with that tab selected.
		if (screen instanceof BaseForm && ((BaseForm) screen).tabs != null) {
			screen = ((BaseForm) screen).tabs.select((BaseForm) screen);
		}
		Screen old = this.current;
		if (old != screen) {
			if (old != null) {
				old.hideNotify();
			}
			this.previous = old;
			this.current = screen;
			screen.display = this;
			screen.sizeChanged(getWidth(), getHeight());
			screen.showNotify();
		}
		if (this.device.getCurrent() != this) {
			this.device.setCurrent(this);
		}
		startAnimation();
		repaint();
	}

	/**
	 * @return the shown screen, or null
	 */
	public Screen getCurrent () {
		return this.current;
	}

	/**
	 * @return the screen shown before the current one, or null
	 */
	Screen getPrevious () {
		return this.previous;
	}

	/**
	 * Returns the lcdui display the canvas is shown on, e.g. to show a native text box for a while;
	 * {@code setCurrent(getCurrent())} brings the canvas back.
	 *
	 * @return the lcdui display
	 */
	public javax.microedition.lcdui.Display getDevice () {
		return this.device;
	}

	/**
	 * @return true when the canvas is on the phone's screen
	 */
	public boolean isActive () {
		return isShown();
	}

	/**
	 * Runs code on the event thread, after pending events.
	 *
	 * @param runnable the code
	 */
	public void callSerially (Runnable runnable) {
		this.device.callSerially(runnable);
	}

	protected void paint (Graphics g) {
		Screen screen = this.current;
		if (screen == null) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			return;
		}
		if (screen.screenWidth != getWidth() || screen.screenHeight != getHeight()) {
			screen.sizeChanged(getWidth(), getHeight());
		}
		try {
			screen.paintScreen(g);
		} catch (RuntimeException e) {
			Log.log("error", "unnamed.Display", 0, "Unable to paint " + screen, e);
		}
	}

	protected void sizeChanged (int w, int h) {
		Screen screen = this.current;
		if (screen != null) {
			screen.sizeChanged(w, h);
		}
		repaint();
	}

	private int gameAction (int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	protected void keyPressed (int keyCode) {
		Screen screen = this.current;
		if (screen != null) {
			try {
				screen.keyPressed(keyCode, gameAction(keyCode));
			} catch (RuntimeException e) {
				Log.log("error", "unnamed.Display", 0, "Key press failed on " + screen, e);
			}
			repaint();
		}
	}

	protected void keyReleased (int keyCode) {
		Screen screen = this.current;
		if (screen != null) {
			try {
				screen.keyReleased(keyCode, gameAction(keyCode));
			} catch (RuntimeException e) {
				Log.log("error", "unnamed.Display", 0, "Key release failed on " + screen, e);
			}
			repaint();
		}
	}

	protected void keyRepeated (int keyCode) {
		Screen screen = this.current;
		if (screen != null) {
			try {
				screen.keyRepeated(keyCode, gameAction(keyCode));
			} catch (RuntimeException e) {
				Log.log("error", "unnamed.Display", 0, "Key repeat failed on " + screen, e);
			}
			repaint();
		}
	}

	protected void pointerPressed (int x, int y) {
		Screen screen = this.current;
		if (screen != null) {
			try {
				screen.pointerPressed(x, y);
			} catch (RuntimeException e) {
				Log.log("error", "unnamed.Display", 0, "Pointer press failed on " + screen, e);
			}
			repaint();
		}
	}

	protected void pointerReleased (int x, int y) {
		Screen screen = this.current;
		if (screen != null) {
			try {
				screen.pointerReleased(x, y);
			} catch (RuntimeException e) {
				Log.log("error", "unnamed.Display", 0, "Pointer release failed on " + screen, e);
			}
			repaint();
		}
	}

	protected void pointerDragged (int x, int y) {
		Screen screen = this.current;
		if (screen != null) {
			try {
				screen.pointerDragged(x, y);
			} catch (RuntimeException e) {
				Log.log("error", "unnamed.Display", 0, "Pointer drag failed on " + screen, e);
			}
			repaint();
		}
	}

	private synchronized void startAnimation () {
		if (this.animator == null) {
			this.animator = new Thread() {
				public void run () {
					animationLoop();
				}
			};
			this.animator.start();
		}
	}

	private void animationLoop () {
		while (true) {
			try {
				Thread.sleep(ANIMATION_INTERVAL);
			} catch (InterruptedException e) {
				// next step
			}
			if (!this.stepPending && this.current != null && isShown()) {
				this.stepPending = true;
				this.device.callSerially(this.animationStep);
			}
		}
	}

	private void animationStep () {
		this.stepPending = false;
		Screen screen = this.current;
		if (screen == null) {
			return;
		}
		this.animationState.reset();
		try {
			screen.animate(System.currentTimeMillis(), this.animationState);
		} catch (RuntimeException e) {
			Log.log("error", "unnamed.Display", 0, "Animation failed on " + screen, e);
		}
		if (this.animationState.isRepaintNeeded()) {
			repaint();
		}
	}
}
