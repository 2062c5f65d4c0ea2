package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

public class SnapshotScreen extends NamedElement {
	private ScreenCapturer capturer;

	/**
	 * Field initializers run before the constructor body, so the display is already set when it is
	 * handed to the capturer.
	 */
	private Display display = Display.instance;

	private Command currentMenu;

	/**
	 * construct a Snapshot screen.
	 */
	public SnapshotScreen(String name, LayoutData style) {
		super(name, true, style);
		this.capturer = new ScreenCapturer(true);
		this.capturer.setDisplay(this.display);

		listeners.addListener(this.capturer);

		// This writes 51 into the passed style object itself, not into a copy.
		if (style.getAlignment() == 0) {
			// default alignment when the style sets none
			style.setAlignment(51);
		}
	}

	protected void onShow() {
		super.onShow();
		// stop capturing if the display is not active
		if (!this.display.isActive()) {
			stopCapturing(false);
		}
	}

	protected void onHide() {
		super.onHide();
		if (this.capturer.getState() != ScreenCapturer.PAUSED) {
			this.capturer.pause();
		}
	}

	/**
	 * Get the latest snapshot taken on the screen.
	 *
	 * @return encoded image frame.
	 */
	public byte[] getSnapshot() throws MediaException {
		return encodeSnapshot(null);
	}

	/**
	 * Get the latest snapshot taken on the screen.
	 *
	 * @param imageType the requested image type, may be null.
	 * @return encoded image frame.
	 * @throws MediaException if the snapshot could not be encoded
	 */
	public byte[] encodeSnapshot(String imageType) throws MediaException {
		byte [] picture = this.capturer.encode(imageType);
		// A null result means encoding failed. Callers always get either bytes or a
		// MediaException: the recorded error as is, a new one built from its text, or a bare one
		// when nothing was recorded.
		if (picture == null) {
			Throwable error = this.capturer.getError();
			if (error instanceof MediaException) {
				throw (MediaException)error;
			}
			if (error != null) {
				throw new MediaException(error.toString());
			} else {
				throw new MediaException();
			}
		}
		return picture;
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	protected void paint(Graphics g) {
	}

	@Override
	protected String getTypeName() {
		return "snapshotscreen";
	}

	/**
	 * Stop the capturing of screen.
	 */
	public void dismiss() {
		stopCapturing(false);
	}

	/**
	 * Stop the capturing of screen.
	 *
	 * @param closePreview not used.
	 */
	public void stopCapturing(boolean closePreview) {
		this.capturer.stop();
	}

	/**
	 * Sets the menu for this screen. The previously set menu is removed.
	 * If null, only the previously set menu is removed.
	 *
	 * @param menu the menu to apply to this screen.
	 */
	public void setMenu(Command menu) {
		// The old menu is removed before the new one is stored, so this method leaves at most one
		// menu command on the screen.
		if (this.currentMenu != null) {
			removeCommand(this.currentMenu);
		}
		this.currentMenu = menu;
		if (this.currentMenu != null) {
			addCommand(this.currentMenu);
		}
	}
}
