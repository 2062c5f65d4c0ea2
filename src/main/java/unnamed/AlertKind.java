package unnamed;

/**
 * The kinds of alert a {@link ProgressScreen} can be.
 */
public final class AlertKind {
	/**
	 * a message that goes away by itself after a few seconds or on a key
	 */
	public static final AlertKind INFO = new AlertKind();

	/**
	 * a question answered with the alert's commands
	 */
	public static final AlertKind CONFIRM = new AlertKind();

	/**
	 * a notice that something is under way, with an activity indicator
	 */
	public static final AlertKind PROGRESS = new AlertKind();

	private AlertKind() {
		// only the three kinds above
	}
}
