package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.telrono.imsy.ImsyMidlet;

/**
 * Sends NetRequests to the server one at a time, in the order they were queued, on one worker
 * thread that the first enqueue starts. Each request is an HTTP POST to a path chosen by its type;
 * the reply body is read completely, then handed to ImsyMidlet.requestDone on the worker thread.
 * A failed request (no connection, or a status other than 200) goes to
 * ImsyMidlet.requestError instead.
 */
public class RequestDispatcher implements Runnable {
	private static RequestDispatcher instance = null;

	/**
	 * Request paths, indexed by request type.
	 */
	private static final String[] PATHS = { "/register", "/contacts", "/pending", "/send", "/apps",
			"/groups", "/enableApp", "/disableApp", "/leaveGroup", "/createGroup", "/addMembers",
			"/code", "/attach" };

	private final ImsyMidlet midlet;
	/**
	 * Requests not sent yet, oldest first. Also the lock for every field below.
	 */
	private final Vector queue = new Vector();
	/**
	 * The request being sent, or null.
	 */
	private NetRequest current = null;
	/**
	 * The thread that takes requests from the queue; null when none runs.
	 */
	private Thread worker = null;
	private boolean monitorStarted = false;

	/**
	 * The first call creates the dispatcher for midlet; later calls return it.
	 */
	public static synchronized RequestDispatcher getInstance(ImsyMidlet midlet) {
		if (null == instance) {
			instance = new RequestDispatcher(midlet);
		}
		return instance;
	}

	private RequestDispatcher(ImsyMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Adds the request at the end of the queue and starts the worker if it is not running.
	 */
	public void enqueue(NetRequest request) {
		synchronized (this.queue) {
			this.queue.addElement(request);
			if (null == this.worker) {
				this.worker = new Thread(this);
				this.worker.start();
			}
			this.queue.notifyAll();
		}
	}

	/**
	 * Returns a poll (type 2) that is queued or being sent, or null.
	 */
	public NetRequest findPending() {
		synchronized (this.queue) {
			if (null != this.current && 2 == this.current.type) {
				return this.current;
			}
			for (int i = 0; i < this.queue.size(); i++) {
				NetRequest r = (NetRequest) this.queue.elementAt(i);
				if (2 == r.type) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Tells whether a fetch (type 12) of this attachment is queued or being sent.
	 */
	public boolean hasAttachQueued(String attachId) {
		if (null == attachId) {
			return false;
		}
		synchronized (this.queue) {
			if (isAttachFetch(this.current, attachId)) {
				return true;
			}
			for (int i = 0; i < this.queue.size(); i++) {
				if (isAttachFetch((NetRequest) this.queue.elementAt(i), attachId)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isAttachFetch(NetRequest r, String attachId) {
		return null != r && 12 == r.type && attachId.equals(r.params.get("attachId"));
	}

	/**
	 * Starts the push thread, the first time only.
	 */
	public void startMonitor() {
		synchronized (this.queue) {
			if (this.monitorStarted) {
				return;
			}
			this.monitorStarted = true;
		}
		PushThread.getInstance(this.midlet).start();
	}

	/**
	 * Stops the worker once the request being sent is done, and stops the push thread. Requests
	 * still queued stay queued; a later enqueue starts a new worker.
	 */
	public void shutdown() {
		synchronized (this.queue) {
			this.worker = null;
			this.queue.notifyAll();
		}
		PushThread.getInstance(this.midlet).stop();
	}

	/**
	 * The worker: takes the oldest request, sends it and reports the result, until shutdown.
	 */
	public void run() {
		Thread self = Thread.currentThread();
		while (true) {
			NetRequest request;
			synchronized (this.queue) {
				while (self == this.worker && this.queue.isEmpty()) {
					try {
						this.queue.wait();
					} catch (InterruptedException e) {
						// check again
					}
				}
				if (self != this.worker) {
					return;
				}
				request = (NetRequest) this.queue.elementAt(0);
				this.queue.removeElementAt(0);
				this.current = request;
			}
			try {
				process(request);
			} finally {
				synchronized (this.queue) {
					this.current = null;
				}
			}
		}
	}

	/**
	 * Sends one request and reports it to the midlet. A fault in the midlet's handlers is logged
	 * and does not stop the worker.
	 */
	private void process(NetRequest request) {
		String[] contentType = new String[1];
		byte[] body;
		try {
			body = send(request, contentType);
		} catch (Exception e) {
			Log.log("error", "unnamed.RequestDispatcher", 0, "Request " + request.type + " failed", e);
			try {
				this.midlet.requestError(request, e);
			} catch (Throwable t) {
				Log.log("error", "unnamed.RequestDispatcher", 0, "requestError failed for " + request.type, t);
			}
			return;
		}
		try {
			this.midlet.requestDone(request, new ByteArrayInputStream(body), contentType[0]);
		} catch (Throwable t) {
			Log.log("error", "unnamed.RequestDispatcher", 0, "requestDone failed for " + request.type, t);
		}
	}

	/**
	 * Posts the request and returns the reply body; contentType[0] gets the reply's content type.
	 * Throws IOException on a status other than 200.
	 */
	private byte[] send(NetRequest request, String[] contentType) throws IOException {
		if (request.type < 0 || request.type >= PATHS.length) {
			throw new IOException("Unknown request type " + request.type);
		}
		String base = (11 == request.type || 0 == request.type) ? AppConfig.SECURE_SERVER_URL
				: AppConfig.SERVER_URL;
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String url = base + PATHS[request.type];

		String requestContentType;
		byte[] data;
		if (null == request.filePart) {
			requestContentType = "application/x-www-form-urlencoded";
			data = formBody(request.params);
		} else {
			String boundary = "----imsy" + ImsyData.randomString(16);
			requestContentType = "multipart/form-data; boundary=" + boundary;
			data = multipartBody(request.params, request.filePart, boundary);
		}

		HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
		try {
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", requestContentType);
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream os = connection.openOutputStream();
			try {
				os.write(data);
				os.flush();
			} finally {
				os.close();
			}

			int status = connection.getResponseCode();
			if (HttpConnection.HTTP_OK != status) {
				throw new IOException("HTTP " + status + " " + url);
			}
			contentType[0] = connection.getType();
			return readAll(connection.openInputStream());
		} finally {
			connection.close();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Builds "k=v&k=v" with each value's UTF-8 bytes percent-encoded; a null value is sent empty.
	 */
	private static byte[] formBody(ParamMap params) throws IOException {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				buffer.append('&');
			}
			buffer.append(encode(params.nameAt(i))).append('=').append(encode(params.valueAt(i)));
		}
		return buffer.toString().getBytes("UTF-8");
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s, leaving letters, digits and -_.!~*'() as they are.
	 */
	private static String encode(String s) throws IOException {
		if (null == s) {
			return "";
		}
		final String hex = "0123456789ABCDEF";
		byte[] bytes = s.getBytes("UTF-8");
		StringBuffer buffer = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
					|| "-_.!~*'()".indexOf(b) != -1) {
				buffer.append((char) b);
			} else {
				buffer.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0x0F));
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds a multipart/form-data body: one part per parameter, then the file.
	 */
	private static byte[] multipartBody(ParamMap params, FilePart file, String boundary)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < params.size(); i++) {
			String value = params.valueAt(i);
			writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ params.nameAt(i) + "\"\r\n\r\n" + (null == value ? "" : value) + "\r\n");
		}
		writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.name
				+ "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: " + file.mimeType
				+ "\r\n\r\n");
		if (null != file.data) {
			out.write(file.data);
		}
		writeUtf8(out, "\r\n--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void writeUtf8(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
