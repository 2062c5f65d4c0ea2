package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import com.telrono.imsy.ImsyMidlet;

import imsyserver.ImsyServer;

/**
 * The phone the tests drive: one MicroEmulator per test JVM (headless, record stores and the JSR-75
 * file system under a temporary user.home), the server stand-in on free ports, and helpers that act
 * on the running ImsyMidlet the way a user does (commands, keys) on the emulator's event thread.
 */
public final class Phone {
	/** The longest wait for anything asynchronous. */
	public static final long WAIT_MS = 10000;

	public static File home;
	public static File smsOutbox;
	public static ImsyServer server;
	public static ImsyMidlet midlet;
	public static Display display;
	/** The screen the launch showed first. */
	public static Screen firstScreen;

	private static File jad;
	private static Object common;

	private Phone() {
	}

	/** Starts the server and the emulator once; the emulator's first launch starts with no data. */
	private static void start() throws Exception {
		home = Files.createTempDirectory("imsy-test").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (java.io.IOException e) {
				// left behind
			}
		}));
		System.setProperty("user.home", home.getPath());
		System.setProperty("fileconn.dir.private", "file:///c/");
		System.setProperty("imsy.phonebook", new File("stubs/phonebook.txt").getAbsolutePath());
		System.setProperty("imsy.camera.image", new File("stubs/camera.jpg").getAbsolutePath());
		smsOutbox = new File(home, "sms-outbox.txt");
		System.setProperty("imsy.sms.outbox", smsOutbox.getPath());
		jad = new File(home, "imsy.jad");
		startServer();
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--impl",
			"org.microemu.cldc.file.FileSystem", "com.telrono.imsy.ImsyMidlet", "--propertiesjad", jad.getPath() });
		common = field(org.microemu.app.Common.class, null, "instance");
	}

	/** (Re)starts the server stand-in on free ports; the JAD, read at each launch, points there. */
	public static void startServer() throws Exception {
		server = ImsyServer.start(0, 0, new File(home, "server-sms.txt"), new File("stubs/apps.json"));
		String url = "http://127.0.0.1:" + server.httpPort();
		Files.write(jad.toPath(), ("MIDlet-1: Imsy, /ImsyBarIcon.png, com.telrono.imsy.ImsyMidlet\nMIDlet-Name: Imsy\n"
			+ "MIDlet-Vendor: Telrono\nMIDlet-Version: 1.0.0\nimsy-server-url: " + url + "\nimsy-secure-server-url: " + url
			+ "\nimsy-push-url: socket://127.0.0.1:" + server.pushPort() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Stops the push thread (so it does not spin against a closed port), then the server. */
	public static void stopServer() throws Exception {
		settle();
		((PushThread) field(PushThread.class, null, "instance")).stop();
		server.stop();
	}

	/**
	 * Starts the MIDlet as the phone does and waits until the splash screen has gone. wipe: with no
	 * saved data (record stores and attachment files removed) instead of what the last run saved.
	 */
	public static synchronized ImsyMidlet launch(boolean wipe) throws Exception {
		if (common == null) {
			start();
		} else {
			if (MIDletBridge.getCurrentMIDlet() == midlet) {
				midlet.notifyDestroyed(); // the phone closes the app: destroyApp(true)
			}
			// A phone starts each run in a fresh VM. Here the last run's threads live on: let its
			// request finish and its push thread end without acting, then drop its singletons.
			Object push = field(PushThread.class, null, "instance");
			if (push != null) {
				setField(PushThread.class, push, "midlet", null);
			}
			final Object last = field(RequestDispatcher.class, null, "instance");
			if (last != null) {
				waitFor("the last run's requests", () -> field(RequestDispatcher.class, last, "current") == null
					&& (field(RequestDispatcher.class, last, "worker") == null
						|| ((Vector<?>) field(RequestDispatcher.class, last, "queue")).isEmpty()));
			}
			if (wipe) {
				String[] stores = { AppConfig.COMMON_DATA_STORE, AppConfig.USERS_STORE, AppConfig.THREADS_STORE };
				for (int i = 0; i < stores.length; i++) {
					try {
						RecordStore.deleteRecordStore(stores[i]);
					} catch (Exception e) {
						// not there
					}
				}
				File[] files = attachDir().listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
			}
			Display.instance = null;
			setField(RequestDispatcher.class, null, "instance", null);
			setField(PushThread.class, null, "instance", null);
			((org.microemu.app.Common) common).initMIDlet(true);
		}
		midlet = (ImsyMidlet) MIDletBridge.getCurrentMIDlet();
		display = Display.instance;
		firstScreen = display.getCurrent();
		waitFor("the first screen after the splash", () -> !(display.getCurrent() instanceof SplashScreen));
		return midlet;
	}

	/** Makes sure the emulator runs (its device gives fonts, its RMS record stores). */
	public static synchronized void boot() throws Exception {
		if (common == null) {
			launch(true);
		}
	}

	/** The directory the app keeps attachments in, as a host file. */
	public static File attachDir() {
		return new File(home, ".microemulator/filesystem/c/imsy_files");
	}

	// ---------------------------------------------------------------- acting as the user

	/** Runs r on the emulator's event thread (where key presses arrive) and waits for it. */
	public static <T> T ui(final Callable<T> r) {
		final Object[] out = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		display.callSerially(new Runnable() {
			public void run() {
				try {
					out[0] = r.call();
				} catch (Throwable t) {
					out[1] = t;
				}
				done.countDown();
			}
		});
		try {
			if (!done.await(WAIT_MS, TimeUnit.MILLISECONDS)) {
				fail("the event thread did not run the action");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (out[1] != null) {
			throw new RuntimeException((Throwable) out[1]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	/**
	 * Like ui(r), while the dispatcher sends nothing: what the commands of r show before their
	 * requests go out (a ticker, a progress screen) can be seen before a reply takes it away.
	 */
	public static <T> T beforeSending(final Callable<T> r) {
		final Object queue = field(RequestDispatcher.class, RequestDispatcher.getInstance(midlet), "queue");
		return ui(() -> {
			synchronized (queue) {
				return r.call();
			}
		});
	}

	public static void ui(final Runnable r) {
		ui(() -> {
			r.run();
			return null;
		});
	}

	public static Screen current() {
		return display.getCurrent();
	}

	/** Picks a command from the current screen's menu. */
	public static void command(Command c) {
		ui(() -> ((NamedElement) display.getCurrent()).handleCommand(c));
	}

	/** Moves the focus to row index of form (shown on the current screen) and picks a command. */
	public static void itemCommand(BaseForm form, int index, Command c) {
		ui(() -> {
			form.setSelectedIndex(index);
			((NamedElement) display.getCurrent()).handleCommand(c);
		});
	}

	/** Presses and releases the key of a game action (Canvas.FIRE, LEFT, ...). */
	public static void press(int gameAction) {
		ui(() -> {
			int key = display.getKeyCode(gameAction);
			display.keyPressed(key);
			display.keyReleased(key);
		});
	}

	/** Focuses row index of form and presses FIRE on it. */
	public static void fire(BaseForm form, int index) {
		ui(() -> form.setSelectedIndex(index));
		press(Canvas.FIRE);
	}

	/** Enters text in a field (what the phone's editor hands back on OK). */
	public static void type(FormItem field, String text) {
		ui(() -> ((TextInputField) field).setText(text));
	}

	/** Opens the choice at row index of form and picks the option whose text holds option. */
	public static void choose(BaseForm form, int index, String option) {
		fire(form, index);
		ListForm list = (ListForm) current();
		int row = -1;
		for (int i = 0; i < list.getItemCount(); i++) {
			if (text(list.getItem(i)).contains(option)) {
				row = i;
			}
		}
		if (row == -1) {
			fail("no option " + option + " in " + text(list));
		}
		fire(list, row);
	}

	/** Selects the tab that shows form by pressing RIGHT. */
	public static void showTab(TabbedForm tabs, BaseForm form) {
		for (int i = 0; i < 4 && tabs.getSelectedForm() != form; i++) {
			press(Canvas.RIGHT);
		}
		if (tabs.getSelectedForm() != form) {
			fail("no tab shows " + form.getTitle());
		}
	}

	/** Dismisses the current info alert with a key press. */
	public static void dismiss() {
		press(Canvas.FIRE);
	}

	// ---------------------------------------------------------------- what the user sees

	/** The text of an alert (the current screen when null). */
	public static String alertText(Screen s) {
		return ((LabelItem) field(ProgressScreen.class, s == null ? current() : s, "textItem")).getText();
	}

	/** The title and every text shown by a screen or an item, one a line. */
	public static String text(Object o) {
		StringBuilder b = new StringBuilder();
		collect(o, b, new IdentityHashMap<Object, Object>());
		return b.toString();
	}

	private static void collect(Object o, StringBuilder b, Map<Object, Object> seen) {
		if (o == null || seen.put(o, o) != null) {
			return;
		}
		if (o instanceof NamedElement) {
			b.append(((NamedElement) o).getTitle()).append('\n');
			collect(((NamedElement) o).content, b, seen);
			return;
		}
		if (o instanceof LabelItem && ((LabelItem) o).getText() != null) {
			b.append(((LabelItem) o).getText()).append('\n');
		}
		if (o instanceof CommandList) {
			for (int i = 0; i < ((CommandList) o).size(); i++) {
				collect(((CommandList) o).get(i), b, seen);
			}
		}
		for (Class<?> c = o.getClass(); c != FormItem.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (FormItem.class.isAssignableFrom(f.getType()) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					try {
						collect(f.get(o), b, seen);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- waiting

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; screen: " + text(current()));
			}
			sleep(20);
		}
	}

	/** Waits until no request has been queued or sent for half a second (push replies included). */
	public static void settle() {
		RequestDispatcher d = RequestDispatcher.getInstance(midlet);
		Vector<?> queue = (Vector<?>) field(RequestDispatcher.class, d, "queue");
		long end = System.currentTimeMillis() + WAIT_MS, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 500) {
			if (!queue.isEmpty() || field(RequestDispatcher.class, d, "current") != null) {
				quietSince = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() > end) {
				fail("requests still running");
			}
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- reflection

	/** A private field of the running midlet, e.g. a Command or a screen. */
	@SuppressWarnings("unchecked")
	public static <T> T app(String name) {
		return (T) field(ImsyMidlet.class, midlet, name);
	}

	public static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setField(Class<?> c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	// ---------------------------------------------------------------- another user, straight to the server

	/** POSTs a form (a file part too when fileField is not null) and returns the reply; fails on errors. */
	public static String post(String path, String fileField, byte[] file, String... params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
		c.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (fileField == null) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			for (int i = 0; i < params.length; i += 2) {
				body.write(((i > 0 ? "&" : "") + params[i] + "=" + URLEncoder.encode(params[i + 1], "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			for (int i = 0; i < params.length; i += 2) {
				body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(file);
			body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		if (c.getResponseCode() != 200) {
			fail(path + " answered " + c.getResponseCode());
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a user as its own phone would (code by SMS, then register) and returns its imsyId. */
	public static String register(String name, String msisdn) throws Exception {
		post("/code", null, null, "name", name, "msisdn", msisdn);
		String reply = post("/register", null, null, "code", server.codeFor(msisdn), "name", name, "msisdn", msisdn,
			"cc", "+44", "deviceId", "dev-" + msisdn);
		return value(reply, "imsyId");
	}

	/** The string value of key in a JSON reply. */
	public static String value(String json, String key) {
		return json.replaceAll("(?s).*\"" + key + "\"\\s*:\\s*\"([^\"]*)\".*", "$1");
	}
}
