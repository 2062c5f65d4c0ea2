/*
 * Stand-in for the JSR-75 ContactList, used when running in the emulator; on a phone the
 * platform provides it.
 */
package javax.microedition.pim;

/**
 * A PIM list whose items are {@link Contact}s.
 */
public interface ContactList extends PIMList {
}
