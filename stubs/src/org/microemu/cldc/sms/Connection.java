/*
 * Stand-in for the "sms" protocol (JSR-120 text messages), used when running in the emulator;
 * on a phone the platform provides it. The emulator's Connector loads this class for
 * Connector.open("sms://...").
 *
 * Nothing goes out on a network: a sent text message is appended to the UTF-8 file named by the
 * system property "imsy.sms.outbox" as one line "<number>\t<text>", where backslash, tab, CR and
 * newline in the text are written as \\, \t, \r and \n. Without the property, or when the file
 * cannot be written, send throws IOException as a failed send does on a phone.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Opens message connections for "sms://[+number][:port]" URLs.
 */
public class Connection implements ConnectionImplementation {
    /** The system property naming the outbox file. */
    static final String OUTBOX_PROPERTY = "imsy.sms.outbox";

    private static final String SCHEME = "sms://";

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (!name.startsWith(SCHEME)) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        if (mode == Connector.READ) {
            throw new IOException("receiving text messages is not supported here: " + name);
        }
        return new OutboxConnection(name);
    }

    /**
     * The number of an "sms://number[:port]" address, or null when it names none.
     */
    static String numberOf(String address) {
        if (address == null || !address.startsWith(SCHEME)) {
            return null;
        }
        String rest = address.substring(SCHEME.length());
        int colon = rest.indexOf(':');
        String number = (colon < 0 ? rest : rest.substring(0, colon)).trim();
        return number.length() == 0 ? null : number;
    }

    /** A client connection whose sent messages go to the outbox file. */
    private static final class OutboxConnection implements MessageConnection {
        private final String url;
        private boolean closed;

        OutboxConnection(String url) {
            this.url = url;
        }

        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("unsupported message type: " + type);
            }
            OutgoingText message = new OutgoingText();
            message.setAddress(address);
            return message;
        }

        public synchronized void send(Message msg) throws IOException {
            if (this.closed) {
                throw new IOException("connection closed");
            }
            if (!(msg instanceof OutgoingText)) {
                throw new IllegalArgumentException("not a message of this connection: " + msg);
            }
            String address = msg.getAddress() != null ? msg.getAddress() : this.url;
            String number = numberOf(address);
            if (number == null) {
                throw new IllegalArgumentException("no destination number in " + address);
            }
            String text = ((TextMessage) msg).getPayloadText();
            String outbox = System.getProperty(OUTBOX_PROPERTY);
            if (outbox == null || outbox.length() == 0) {
                throw new IOException("no SMS outbox: system property " + OUTBOX_PROPERTY + " is not set");
            }
            synchronized (Connection.class) {
                try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
                    out.write(number + "\t" + escape(text == null ? "" : text) + "\n");
                }
            }
        }

        public synchronized void close() {
            this.closed = true;
        }

        private static String escape(String text) {
            return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
        }
    }

    /** A text message made by {@link OutboxConnection#newMessage}. */
    private static final class OutgoingText implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return this.address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return this.text;
        }

        public void setPayloadText(String data) {
            this.text = data;
        }
    }
}
