/*
 * Stand-in for the JSR-135 VideoControl, used when running in the emulator; on a phone the
 * platform provides it. Only the members the application calls are declared, with their JSR-135
 * signatures. The emulator's capture player (see javax.microedition.media.Manager) hands it out.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Shows the video of a player and takes snapshots of it.
 */
public interface VideoControl extends Control {
    /** Display mode in which the video is shown directly on a Canvas. */
    int USE_DIRECT_VIDEO = 1;

    /**
     * Chooses how the video is shown; with {@link #USE_DIRECT_VIDEO}, arg is the Canvas and the
     * result is null.
     *
     * @throws IllegalStateException if the mode was already chosen
     * @throws IllegalArgumentException for an unsupported mode or a wrong arg
     */
    Object initDisplayMode(int mode, Object arg);

    /** Places the video's top left corner on the canvas. */
    void setDisplayLocation(int x, int y);

    /**
     * Sets the size the video is shown at.
     *
     * @throws MediaException if the video cannot be resized
     */
    void setDisplaySize(int width, int height) throws MediaException;

    /** Shows or hides the video. */
    void setVisible(boolean visible);

    /**
     * Takes a snapshot of the video.
     *
     * @param imageType the encoding, e.g. "encoding=png"; null for the device's default
     * @return the encoded image
     * @throws MediaException if no snapshot can be taken in that encoding
     */
    byte[] getSnapshot(String imageType) throws MediaException;
}
