package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something the {@link Display} can show: it paints the whole canvas and gets the keys and pointer
 * events. Most screens extend {@link NamedElement}.
 */
public abstract class Screen {

	/**
	 * the display showing the screen, set by {@link Display#setCurrent(Screen)}
	 */
	protected Display display;

	/**
	 * the size of the canvas while the screen is shown
	 */
	protected int screenWidth, screenHeight;

	/**
	 * Paints the whole screen.
	 *
	 * @param g the graphics of the canvas
	 */
	protected abstract void paintScreen (Graphics g);

	/**
	 * Called when the screen becomes the current one.
	 */
	protected void showNotify () {
		// nothing to prepare for a plain screen
	}

	/**
	 * Called when another screen replaces this one.
	 */
	protected void hideNotify () {
		// nothing to release for a plain screen
	}

	/**
	 * Called with the canvas size before the screen is shown and when the size changes.
	 *
	 * @param width the canvas width
	 * @param height the canvas height
	 */
	protected void sizeChanged (int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * Handles a key press.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action of the key, 0 for none
	 */
	protected abstract void keyPressed (int keyCode, int gameAction);

	/**
	 * Handles a key release.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action of the key, 0 for none
	 */
	protected abstract void keyReleased (int keyCode, int gameAction);

	/**
	 * Handles a held key; treated as another press.
	 *
	 * @param keyCode the key code
	 * @param gameAction the game action of the key, 0 for none
	 */
	protected void keyRepeated (int keyCode, int gameAction) {
		keyPressed(keyCode, gameAction);
	}

	/**
	 * Handles a pointer press.
	 *
	 * @param x the x position
	 * @param y the y position
	 */
	protected abstract void pointerPressed (int x, int y);

	/**
	 * Handles a pointer release.
	 *
	 * @param x the x position
	 * @param y the y position
	 */
	protected abstract void pointerReleased (int x, int y);

	/**
	 * Handles a pointer drag.
	 *
	 * @param x the x position
	 * @param y the y position
	 */
	protected abstract void pointerDragged (int x, int y);

	/**
	 * One animation step of the shown screen.
	 *
	 * @param time the current time in milliseconds
	 * @param state collects repaint requests
	 */
	protected abstract void animate (long time, AnimationState state);

	/**
	 * @return the display of the screen
	 */
	public Display getDisplay () {
		return this.display != null ? this.display : Display.instance;
	}

	/**
	 * @return true when the screen is the display's current one
	 */
	public boolean isShown () {
		Display d = getDisplay();
		return d != null && d.getCurrent() == this;
	}

	/**
	 * Asks the display to paint the screen again when it is shown.
	 */
	public void repaint () {
		Display d = getDisplay();
		if (d != null && d.getCurrent() == this) {
			d.repaint();
		}
	}
}
