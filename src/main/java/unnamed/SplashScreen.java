package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image while the application starts: when the screen is first shown,
 * {@link AppFactory#initApp()} runs on a thread of its own, and the screen it returns is shown
 * afterwards.
 */
public class SplashScreen extends Screen {
	private final Display display;
	private final Image image;
	private final AppFactory factory;
	private boolean started;

	/**
	 * Creates the splash screen.
	 *
	 * @param display the display that shows the application
	 * @param image the image shown in the middle of the screen
	 * @param factory builds the application and returns its first screen
	 */
	public SplashScreen(Display display, Image image, AppFactory factory) {
		this.display = display;
		this.image = image;
		this.factory = factory;
	}

	protected void showNotify() {
		if (this.started) {
			return;
		}
		this.started = true;
		new Thread() {
			public void run() {
				initApp();
			}
		}.start();
	}

	/**
	 * Builds the application and shows its first screen on the event thread.
	 */
	private void initApp() {
		final Screen first;
		try {
			first = this.factory.initApp();
		} catch (RuntimeException e) {
			Log.log("error", "unnamed.SplashScreen", 0, "Unable to start the application", e);
			return;
		}
		this.display.callSerially(new Runnable() {
			public void run() {
				SplashScreen.this.display.setCurrent(first);
			}
		});
	}

	protected void paintScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.image != null) {
			g.drawImage(this.image, this.screenWidth / 2, this.screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	protected void keyPressed(int keyCode, int gameAction) {
		// keys wait until the application is ready
	}

	protected void keyReleased(int keyCode, int gameAction) {
		// keys wait until the application is ready
	}

	protected void pointerPressed(int x, int y) {
		// the pointer waits until the application is ready
	}

	protected void pointerReleased(int x, int y) {
		// the pointer waits until the application is ready
	}

	protected void pointerDragged(int x, int y) {
		// the pointer waits until the application is ready
	}

	protected void animate(long time, AnimationState state) {
		// a still image
	}
}
