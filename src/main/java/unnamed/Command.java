package unnamed;

/**
 * A command the user can trigger from the soft keys, the options menu or an item. The types follow
 * lcdui: 1 SCREEN, 2 BACK, 3 CANCEL, 4 OK, 5 HELP, 6 STOP, 7 EXIT, 8 ITEM. A lower priority value
 * means a more important command.
 */
public class Command {

	/** command type: a command of the screen */
	public static final int SCREEN = 1;

	/** command type: goes back to the previous screen */
	public static final int BACK = 2;

	/** command type: cancels the screen */
	public static final int CANCEL = 3;

	/** command type: confirms the screen */
	public static final int OK = 4;

	/** command type: leaves the application */
	public static final int EXIT = 7;

	/** command type: a command of an item */
	public static final int ITEM = 8;

	private final String label;

	private final int commandType;

	private final int priority;

	/**
	 * application data carried by the command
	 */
	private Object data;

	/**
	 * the style of the command's menu entry, or null for the menu's default
	 */
	protected LayoutData layoutData;

	/**
	 * the commands shown in a submenu of this command, or null
	 */
	protected ObjectList subCommands;

	/**
	 * Creates a command.
	 *
	 * @param label the text shown for the command
	 * @param commandType the type, see the constants
	 * @param priority the priority, lower values first
	 */
	public Command (String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}

	/**
	 * @return the text shown for the command
	 */
	public String getLabel () {
		return this.label;
	}

	/**
	 * @return the type of the command
	 */
	public int getCommandType () {
		return this.commandType;
	}

	/**
	 * @return the priority, lower values first
	 */
	public int getPriority () {
		return this.priority;
	}

	/**
	 * Attaches application data to the command.
	 *
	 * @param data the data
	 */
	public void setData (Object data) {
		this.data = data;
	}

	/**
	 * @return the data attached with {@link #setData(Object)}
	 */
	public Object getData () {
		return this.data;
	}

	/**
	 * @return the style of the command's menu entry, or null
	 */
	public LayoutData getLayoutData () {
		return this.layoutData;
	}

	/**
	 * @return true when the command opens a submenu
	 */
	public boolean hasSubCommands () {
		return this.subCommands != null && this.subCommands.size() > 0;
	}

	/**
	 * @return the commands of the submenu, or null
	 */
	public Object[] getSubCommands () {
		if (this.subCommands == null) {
			return null;
		}
		return this.subCommands.toArray(new Object[this.subCommands.size()]);
	}

	/**
	 * Tells whether the command leaves the screen (BACK, CANCEL or EXIT); such a command goes on the
	 * right soft key.
	 *
	 * @return true for BACK, CANCEL and EXIT commands
	 */
	public boolean isBackType () {
		return this.commandType == BACK || this.commandType == CANCEL || this.commandType == EXIT;
	}

	public String toString () {
		return this.label;
	}
}
