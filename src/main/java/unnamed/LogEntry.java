package unnamed;

/**
 * One line of the log.
 */
public class LogEntry {

	/**
	 * the class that logged the event
	 */
	public final String className;

	/**
	 * the source line of the log call
	 */
	public final int lineNumber;

	/**
	 * the time of the event in milliseconds
	 */
	public final long time;

	/**
	 * the level the caller gave, e.g. "error"
	 */
	public final String level;

	/**
	 * the message
	 */
	public final String message;

	/**
	 * the text of the exception that came with the event, or null
	 */
	public final String throwableName;

	/**
	 * Creates a log entry.
	 *
	 * @param className the class that logged
	 * @param lineNumber the source line of the log call
	 * @param time the time of the event in milliseconds
	 * @param level the level
	 * @param message the message
	 * @param throwableName the text of the exception, may be null
	 */
	public LogEntry (String className, int lineNumber, long time, String level,
			String message, String throwableName) {
		this.className = className;
		this.lineNumber = lineNumber;
		this.time = time;
		this.level = level;
		this.message = message;
		this.throwableName = throwableName;
	}

	/**
	 * Returns the entry as one line: time, level, class and line, message and exception.
	 */
	public String toString () {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.time).append(' ').append(this.level).append(' ')
			.append(this.className).append(':').append(this.lineNumber).append(' ')
			.append(this.message);
		if (this.throwableName != null) {
			buffer.append(" (").append(this.throwableName).append(')');
		}
		return buffer.toString();
	}
}
