package unnamed;

/**
 * A command that can carry a submenu of further commands.
 */
public class MenuCommand extends Command {

	/**
	 * Creates a menu command.
	 *
	 * @param label the text shown for the command
	 * @param commandType the type, see {@link Command}
	 * @param priority the priority, lower values first
	 */
	public MenuCommand (String label, int commandType, int priority) {
		super(label, commandType, priority);
	}

	/**
	 * Adds a command to the submenu of this command.
	 *
	 * @param command the command to add
	 */
	public void addSubCommand (Command command) {
		if (this.subCommands == null) {
			this.subCommands = new ObjectList(4);
		}
		this.subCommands.add(command);
	}
}
