/*
 * Prints as "null" and equals null, itself, or any other NullValue.
 */
package unnamed;

final class NullValue {

    private NullValue() {
        // do nothing
    }


    public String toString() {
        return "null";
    }


    public boolean equals( Object object ) {
        return object == null || object == this || object instanceof NullValue;
    }
}
