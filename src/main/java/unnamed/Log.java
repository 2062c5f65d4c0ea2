package unnamed;

/**
 * Provides means for logging.
 */
public final class Log implements CommandActionListener {
	/**
	 * Holds the newest entries; log() trims it to 98.
	 */
	private final static ObjectList
		logBuffer = new ObjectList(100);

	private static TextView logView;
	private static Display returnTarget;
	private static Screen pendingScreen;

	/**
	 * Set to true to disable the logging.
	 */
	public static boolean disabled;

	public static final Command RETURN_COMMAND = new Command(
		"Return", Command.SCREEN, 1);

	public static void init () {
	}

	/**
	 * Logs a message into a log.
	 *
	 * @param level the level, e.g. "error"
	 * @param className the class that logs
	 * @param lineNumber the source line of the log call
	 * @param message the object to be logged as part of effective message
	 * @param otherInfo any other info as part of the message.
	 */
	public static void log (
		String level, String className, int lineNumber,
		Object message, Object otherInfo) {

		// A Throwable goes to the overload that prints its stack trace, and any other value is
		// appended to the message's text. message must not be null in any overload.
		if (otherInfo instanceof Throwable) {
			log(level, className, lineNumber, message, (Throwable)otherInfo);
		} else {
			log(level, className, lineNumber,
				message.toString() + otherInfo);
		}

	}


	/**
	 * Logs a message into a log.
	 *
	 * @param level the level, e.g. "error"
	 * @param className the class that logs
	 * @param lineNumber the source line of the log call
	 * @param message the object to be logged as part of effective message
	 * @param otherInfo any other info as part of the message.
	 */
	public static void log (
			String level, String className, int lineNumber, Object message, int otherInfo) {

		log(level, className, lineNumber,
			message.toString() + otherInfo);

	}

	/**
	 * Logs a message into a log.
	 *
	 * @param level the level, e.g. "error"
	 * @param className the class that logs
	 * @param lineNumber the source line of the log call
	 * @param message the object to be logged as part of effective message
	 * @param otherInfo any other info as part of the message.
	 */
	public static void log (
			String level, String className, int lineNumber,
			Object message, boolean otherInfo) {

		log(level, className, lineNumber, message.toString() + otherInfo);

	}

	/**
	 * Logs a message into a log.
	 *
	 * @param level the level, e.g. "error"
	 * @param className the class that logs
	 * @param lineNumber the source line of the log call
	 * @param message the object to be logged as part of effective message
	 */
	public static void log (
		String level, String className, int lineNumber, Object message) {

		// The cast picks the Throwable overload, where the disabled check and the buffering
		// happen.
		log(level, className, lineNumber, message, (Throwable)null);

	}

	/**
	 * Logs a message and a throwable into the log.
	 *
	 * @param level the level, e.g. "error"
	 * @param className the class that logs
	 * @param lineNumber the source line of the log call
	 * @param message the message of the log.
	 * @param otherInfo the other info related to the log
	 */
	public static void log (
			String level, String className, int lineNumber, Object message, Throwable otherInfo) {
		// The disabled check runs only here, after the other overloads have already built their
		// message strings.
		if (disabled) {
			return;
		}

		String throwableName = null;

		if (otherInfo != null) {
			throwableName = otherInfo.toString();
		}

		LogEntry log = new LogEntry(
			className, lineNumber, System.currentTimeMillis(), level, message.toString(), throwableName);

		System.out.println(log.toString());

		if (otherInfo != null) {
			otherInfo.printStackTrace();
		}
		logBuffer.add(log);

		// trim the data which is too long
		if (logBuffer.size() > 98) {
			logBuffer.removeAt(
				0);
		}
		// commandAction clears logView. Until then, each new entry rewrites the view's whole text.
		if (logView != null) {
			refreshLogView();
		}
	}

	/**
	 * Refresh the log view if it is created and shown.
	 */
	private static void refreshLogView () {
		StringBuffer logLines = new StringBuffer();

		int maxSize = logView.getMaxSize();

		// A maximum of zero or less falls back to 10000 characters.
		if (maxSize <= 0)
			maxSize = 10000;

		int index = logBuffer.size();

		LogEntry [] logs =
			(LogEntry [])logBuffer.toArray(new LogEntry [index]);
		index = logs.length - 1;
		// newest entries first
		while (logLines.length() < maxSize && index >= 0) {
			logLines.append(
				logs[index].toString()).append(
				'\n');

			index--;
		}

		// Whole entries are appended until the limit is reached, so the text can overshoot. It is
		// then cut to maxSize - 1 characters, e.g. 9999 with the fallback.
		if (logLines.length() >= maxSize) {
			logLines.delete(maxSize - 1, logLines.length());
		}

		logView.setString(
			logLines.toString());
	}

	/**
	 * Handles the return command.
	 */
	public void commandAction (Command command, Screen screen) {
		// The statics are read and cleared before navigating, so the view stops refreshing and the
		// targets are not reused. returnTarget must have been set, or this throws
		// NullPointerException.
		logView = null;

		Display target =
			returnTarget;
		returnTarget = null;

		Screen pending =
			pendingScreen;
		pendingScreen = null;
		target.setCurrent(pending);

	}

}
