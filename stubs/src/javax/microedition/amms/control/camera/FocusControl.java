/*
 * Stand-in for the JSR-234 FocusControl, used when running in the emulator; on a phone the
 * platform provides it. Only the members the application calls are declared. The emulator's
 * capture player (see javax.microedition.media.Manager) hands one out for a fixed-focus camera:
 * it supports neither macro nor automatic focus.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Controls the focus of a camera.
 */
public interface FocusControl extends Control {
    /** setFocus value: focus automatically. */
    int AUTO = -1000;
    /** setFocus value: keep the focus found automatically. */
    int AUTO_LOCK = -1005;

    /**
     * Sets the focus: a distance in millimetres, {@link #AUTO} or {@link #AUTO_LOCK}.
     *
     * @return the distance now focused at
     * @throws MediaException if that focus setting is not supported
     */
    int setFocus(int distance) throws MediaException;

    /** Whether {@link #setFocus} accepts {@link #AUTO}. */
    boolean isAutoFocusSupported();

    /**
     * Switches macro (close-up) mode on or off.
     *
     * @throws MediaException if macro mode is not supported
     */
    void setMacro(boolean enable) throws MediaException;

    /** Whether macro mode is on. */
    boolean getMacro();

    /** Whether the camera has a macro mode. */
    boolean isMacroSupported();
}
