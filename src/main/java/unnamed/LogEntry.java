package unnamed;

/**
 * One line of the log.
 */
public class LogEntry {

	/**
	 * the name of the logged event, usually the class that logged it
	 */
	public final String eventName;

	/**
	 * the severity, or the number the caller gave for the place of the event
	 */
	public final int severity;

	/**
	 * the time of the event in milliseconds
	 */
	public final long time;

	/**
	 * the level the caller gave, e.g. "error"
	 */
	public final String instance;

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
	 * @param eventName the name of the event
	 * @param severity the severity
	 * @param time the time of the event in milliseconds
	 * @param instance the level
	 * @param message the message
	 * @param throwableName the text of the exception, may be null
	 */
	public LogEntry (String eventName, int severity, long time, String instance,
			String message, String throwableName) {
		this.eventName = eventName;
		this.severity = severity;
		this.time = time;
		this.instance = instance;
		this.message = message;
		this.throwableName = throwableName;
	}

	/**
	 * Returns the entry as one line: time, level, event and place, message and exception.
	 */
	public String toString () {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.time).append(' ').append(this.instance).append(' ')
			.append(this.eventName).append(':').append(this.severity).append(' ')
			.append(this.message);
		if (this.throwableName != null) {
			buffer.append(" (").append(this.throwableName).append(')');
		}
		return buffer.toString();
	}
}
