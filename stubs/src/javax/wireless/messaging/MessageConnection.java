/*
 * Stand-in for the JSR-120 MessageConnection, used when running in the emulator; on a phone the
 * platform provides it. Only the members the application calls are declared; the emulator's
 * Connector hands it out for "sms://" URLs (see the sms stand-in in org/microemu/cldc/sms).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection that creates and sends messages.
 */
public interface MessageConnection extends Connection {
    /** Message type of {@link TextMessage}. */
    String TEXT_MESSAGE = "text";

    /**
     * A new, empty message of the given type addressed to address.
     *
     * @throws IllegalArgumentException for a type this connection cannot create
     */
    Message newMessage(String type, String address);

    /**
     * Sends the message to its address.
     *
     * @throws IOException if the message could not be sent or the connection is closed
     */
    void send(Message msg) throws IOException;
}
