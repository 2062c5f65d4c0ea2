package unnamed;

/**
 * Receives the commands of an item: its default command on FIRE or a tap, and its other commands
 * from the screen's menu while the item has the focus.
 */
public interface UiActionListener {

	/**
	 * Called when the user triggers a command of the given item.
	 *
	 * @param command the command that was triggered
	 * @param item the item that carries the command
	 */
	void commandAction (Command command, FormItem item);
}
