package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera behind a snapshot screen: while the screen is shown, the camera's picture is shown
 * in the screen's content area on the display's canvas; {@link #encode(String)} takes a picture.
 * States: {@link #STOPPED} (no camera open), {@link #RUNNING}, {@link #PAUSED}.
 */
public class ScreenCapturer implements ScreenListener {
	/** no camera is open */
	public static final int STOPPED = 0;

	/** the viewfinder runs */
	public static final int RUNNING = 1;

	/** the camera is open, the viewfinder stopped */
	public static final int PAUSED = 2;

	private final boolean autoFocus;
	private Display display;
	private Player player;
	private VideoControl videoControl;
	private volatile int state = STOPPED;
	private Throwable error;

	/**
	 * Creates the capturer.
	 *
	 * @param autoFocus true to set the camera's focus (macro, automatic) after it starts
	 */
	public ScreenCapturer(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}

	/**
	 * Sets the display whose canvas shows the viewfinder.
	 *
	 * @param display the display
	 */
	public void setDisplay(Display display) {
		this.display = display;
	}

	/**
	 * @return {@link #STOPPED}, {@link #RUNNING} or {@link #PAUSED}
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * @return what went wrong last, or null
	 */
	public Throwable getError() {
		return this.error;
	}

	/**
	 * Opens the camera, or restarts it after a pause, on a thread of its own: opening and focusing
	 * take a while.
	 */
	public void screenShown(final NamedElement screen) {
		new Thread() {
			public void run() {
				Player started = open(screen);
				if (started != null && ScreenCapturer.this.autoFocus) {
					CameraFocus.configureFocus(started);
				}
			}
		}.start();
	}

	/**
	 * Stops the viewfinder; the camera stays open for the screen's return.
	 */
	public void screenHidden(NamedElement screen) {
		pause();
	}

	/**
	 * Opens the camera if needed and starts the viewfinder.
	 *
	 * @param screen the screen showing the viewfinder
	 * @return the started camera, or null when it did not start
	 */
	private synchronized Player open(NamedElement screen) {
		if (this.state == RUNNING || !screen.isShown()) {
			return null;
		}
		try {
			if (this.player == null) {
				Player p = Manager.createPlayer("capture://video");
				if (p == null) {
					throw new MediaException("No camera");
				}
				this.player = p;
				p.realize();
				this.videoControl = (VideoControl) p.getControl("VideoControl");
				if (this.videoControl == null) {
					throw new MediaException("No video control");
				}
				this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.display);
				placeViewfinder(screen);
			}
			this.videoControl.setVisible(true);
			this.player.start();
			this.state = RUNNING;
			this.error = null;
			return this.player;
		} catch (MediaException e) {
			fail(e);
		} catch (IOException e) {
			fail(e);
		} catch (RuntimeException e) {
			fail(e);
		}
		return null;
	}

	/**
	 * Puts the viewfinder over the screen's content area, or over the upper part of the canvas
	 * when the screen was not painted yet.
	 */
	private void placeViewfinder(NamedElement screen) throws MediaException {
		int x = screen.contentX;
		int y = screen.contentY;
		int width = screen.contentAreaWidth;
		int height = screen.contentAreaHeight;
		if (width <= 0 || height <= 0) {
			x = 0;
			y = 0;
			width = this.display.getWidth();
			height = this.display.getHeight() * 4 / 5;
		}
		this.videoControl.setDisplayLocation(x, y);
		this.videoControl.setDisplaySize(width, height);
	}

	private void fail(Throwable e) {
		this.error = e;
		Log.log("error", "unnamed.ScreenCapturer", 0, "Camera failed", e);
		stop();
	}

	/**
	 * Stops the viewfinder; the camera stays open.
	 */
	public synchronized void pause() {
		if (this.state != RUNNING) {
			return;
		}
		try {
			this.videoControl.setVisible(false);
			this.player.stop();
		} catch (MediaException e) {
			this.error = e;
		}
		this.state = PAUSED;
	}

	/**
	 * Closes the camera.
	 */
	public synchronized void stop() {
		if (this.player != null) {
			try {
				if (this.videoControl != null) {
					this.videoControl.setVisible(false);
				}
				this.player.close();
			} catch (RuntimeException e) {
				// the camera is given up either way
			}
		}
		this.player = null;
		this.videoControl = null;
		this.state = STOPPED;
	}

	/**
	 * Takes a picture.
	 *
	 * @param imageType the encoding asked for, e.g. "encoding=png"; null for JPEG
	 * @return the encoded picture, or null when it failed (see {@link #getError()})
	 */
	public synchronized byte[] encode(String imageType) {
		if (this.videoControl == null) {
			if (this.error == null) {
				this.error = new MediaException("The camera is not open");
			}
			return null;
		}
		try {
			byte[] picture = this.videoControl.getSnapshot(imageType != null ? imageType : "encoding=jpeg");
			if (picture == null) {
				this.error = new MediaException("No picture");
			}
			return picture;
		} catch (MediaException e) {
			this.error = e;
		} catch (RuntimeException e) {
			this.error = e;
		}
		return null;
	}
}
