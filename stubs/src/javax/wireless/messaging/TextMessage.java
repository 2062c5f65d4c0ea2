/*
 * Stand-in for the JSR-120 TextMessage, used when running in the emulator; on a phone the
 * platform provides it.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {
    /** The text, or null when none is set. */
    String getPayloadText();

    /** Sets the text. */
    void setPayloadText(String data);
}
