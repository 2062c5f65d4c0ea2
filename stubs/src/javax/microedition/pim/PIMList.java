/*
 * Stand-in for the JSR-75 PIMList, used when running in the emulator; on a phone the platform
 * provides it. Only the members the application calls are declared.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * An opened PIM list.
 */
public interface PIMList {
    /**
     * All items of the list.
     *
     * @throws PIMException if the list cannot be read
     */
    Enumeration items() throws PIMException;

    /**
     * Closes the list; it is not used after this.
     *
     * @throws PIMException if the list cannot be closed
     */
    void close() throws PIMException;
}
