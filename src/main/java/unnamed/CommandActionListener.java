package unnamed;

/**
 * Receives the commands of a screen.
 */
public interface CommandActionListener {

	/**
	 * Called when the user triggers a command of the given screen.
	 *
	 * @param command the command that was triggered
	 * @param screen the screen that shows the command
	 */
	void commandAction (Command command, Screen screen);
}
