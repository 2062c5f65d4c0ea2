/*
 * Looks up the camera's FocusControl on a Controllable, first by its full interface name and then
 * by its short name. If a control is found, it turns on macro mode where supported, then runs
 * autofocus, waits 750 ms and locks the focus that autofocus found. Any exception during the
 * lookup ends the call without effect, and a MediaException while configuring skips the remaining
 * steps without being reported.
 */
package unnamed;

import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public final class CameraFocus {
    private CameraFocus() {
    }

    public static void configureFocus( Controllable controllable ) {
        FocusControl focusControl = null;
        try {
            focusControl = (FocusControl) controllable
                    .getControl( "javax.microedition.amms.control.camera.FocusControl" );
            if (focusControl == null) {
                focusControl = (FocusControl) controllable
                        .getControl( "FocusControl" );
            }
        }
        catch (final Exception e) {
            return;
        }
        if (focusControl != null) {
            try {
                if (focusControl.isMacroSupported()) {
                    if (!focusControl.getMacro()) {
                        focusControl.setMacro( true );
                    }
                }
                if (focusControl.isAutoFocusSupported()) {
                    // automatic focus
                    focusControl.setFocus( FocusControl.AUTO );
                    try {
                        // The pause lets autofocus settle before AUTO_LOCK freezes it; an
                        // interrupt only shortens the wait.
                        Thread.sleep( 750 );
                    }
                    catch (final InterruptedException e) {
                    }
                    // lock the automatically found focus
                    focusControl.setFocus( FocusControl.AUTO_LOCK );
                }
            }
            catch (final MediaException e) {
            }
        }
    }
}
