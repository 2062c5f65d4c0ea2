/*
 * Stand-in for the JSR-75 PIMItem, used when running in the emulator; on a phone the platform
 * provides it. Only the members the application calls are declared.
 */
package javax.microedition.pim;

/**
 * One entry of a PIM list: fields, each with an ordered list of values.
 */
public interface PIMItem {
    /** Attribute mask of a value that carries no attributes. */
    int ATTR_NONE = 0;

    /**
     * The string value at index of field.
     *
     * @throws IndexOutOfBoundsException if the field has no value at index
     */
    String getString(int field, int index);

    /** How many values field holds. */
    int countValues(int field);

    /**
     * The attribute bits of the value at index of field.
     *
     * @throws IndexOutOfBoundsException if the field has no value at index
     */
    int getAttributes(int field, int index);
}
