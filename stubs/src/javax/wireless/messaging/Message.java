/*
 * Stand-in for the JSR-120 Message, used when running in the emulator; on a phone the platform
 * provides it. Only the members the application and the sms stand-in use are declared.
 */
package javax.wireless.messaging;

/**
 * A message with its destination address ("sms://+number[:port]").
 */
public interface Message {
    /** The destination address, or null when none is set. */
    String getAddress();

    /** Sets the destination address. */
    void setAddress(String address);
}
