/*
 * Polls a push server in a loop on one background thread, shared through a lazily created single
 * instance. Each poll opens a socket, sends a hand-written HTTP GET carrying the midlet's stored
 * pushTS, skips the response headers and parses the body as JSON. When the returned timestamp
 * differs, it is stored in the midlet and a pending request is triggered. start sets the active
 * flag that the loop checks; stop clears it, and the loop ends after the current poll.
 */
package unnamed;

import com.telrono.imsy.ImsyMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class PushThread implements Runnable {
	private static PushThread instance = null;
	private ImsyMidlet midlet;

	private Thread thread = null;

	private boolean running = false;
	/**
	 * Volatile because callers write it while the polling loop reads it.
	 */
	private volatile boolean active = false;

	/**
	 * Later calls return the first instance and ignore their midlet argument.
	 */
	public static PushThread getInstance(ImsyMidlet midlet) {
		if (null != instance) {
			return instance;
		}
		instance = new PushThread(midlet);
		return instance;
	}

	private PushThread(ImsyMidlet midlet) {
		this.midlet = midlet;
		this.thread = new Thread(this);
	}

	/**
	 * running becomes true only once run() has begun. A thread that has ended is replaced by a new
	 * one, as a Thread can be started only once.
	 */
	public void start() {
		if (this.running) {
			return;
		}
		synchronized (this) {
			this.active = true;
			if (!this.thread.isAlive()) {
				this.thread = new Thread(this);
				this.thread.start();
			}
		}
	}

	public void stop() {
		if (!this.running) {
			return;
		}
		synchronized (this.thread) {
			this.active = false;
		}
	}

	public void run() {
		this.running = true;
		while (this.active == true) {
			fetchPush();
		}
		this.running = false;
	}

	private void handleResponse(JsonObject response) {
		String newTs = ((TextPart) response.get("pushTS")).toString();

		Log.log("error", "com.telrono.imsy.PushThread", 62,
				new StringBuffer().append("PushServer newTS:").append(newTs)
						.append(" old:").toString(),
				this.midlet.cdata.pushTS);

		// The comparison ignores case, and an equal timestamp leaves the midlet untouched.
		if (!newTs.equalsIgnoreCase(this.midlet.cdata.pushTS)) {
			this.midlet.cdata.pushTS = newTs;
			this.midlet.makePendingRequest();
		}
	}

	private String buildRequest() {
		String base = AppConfig.PUSH_URL;
		String host = base.substring(base.indexOf("//") + 2);

		StringBuffer buffer = new StringBuffer();
		buffer.append("GET /S60/getPush?pushTS=").append(
				this.midlet.cdata.pushTS).append("&pushId=").append(
				AppConfig.getPushId()).append(" HTTP/1.0\n");
		buffer.append("Host: ").append(host).append("\n");
		buffer.append("Connection: close\n");
		buffer.append("User-Agent: ImsyPush S40\n");
		buffer
				.append(
						"Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\n")
				.append("\n");

		return buffer.toString();
	}

	private void fetchPush() {
		try {
			SocketConnection connection = (SocketConnection) Connector
					.open(AppConfig.PUSH_URL);

			OutputStream os = null;
			InputStream is = null;

			JsonParser parser = new JsonParser();
			try {
				os = connection.openOutputStream();

				String requestMessage = buildRequest();
				os.write(requestMessage.getBytes());
				os.flush();

				is = connection.openInputStream();

				StringBuffer buffer = new StringBuffer();
				// skip the HTTP headers (or stop at end of stream), then parse the body once
				while (true) {
					int ch = is.read();
					if (ch != -1) {
						buffer.append((char) ch);
						// Keeps reading single characters until the blank line that ends the
						// headers. At end of stream the loop falls through and parses anyway.
						if (!buffer.toString().endsWith("\r\n\r\n"))
							continue;
					}
					handleResponse((JsonObject) parser.parse(is));
					break;
				}
			} catch (Exception e) {
				// a failed poll just ends; the streams are closed below
			} finally {
				connection.close();
				if (null != os)
					os.close();
				if (null != is)
					is.close();
			}
		} catch (IOException e1) {
			// Reached when opening or closing the connection throws an IOException.
			e1.printStackTrace();
		}
	}
}
