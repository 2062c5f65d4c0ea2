/*
 * Stand-in for the JSR-75 Contact, used when running in the emulator; on a phone the platform
 * provides it. The field constants keep their JSR-75 values.
 */
package javax.microedition.pim;

/**
 * A phone-book entry.
 */
public interface Contact extends PIMItem {
    /** The name as shown (a string field). */
    int FORMATTED_NAME = 105;
    /** The structured name (a string-array field on a phone; the file stand-in has none). */
    int NAME = 106;
    /** Telephone numbers (a string field with one value per number). */
    int TEL = 115;
}
