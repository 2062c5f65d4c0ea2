/*
 * Stand-in for the JSR-75 PIMException, used when running in the emulator; on a phone the
 * platform provides it.
 */
package javax.microedition.pim;

/**
 * A phone-book operation failed.
 */
public class PIMException extends Exception {
    private static final long serialVersionUID = 1L;

    public PIMException(String message) {
        super(message);
    }
}
