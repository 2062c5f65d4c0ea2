package unnamed;

/**
 * Command listener adapter for delivering action to the associated NamedElement.
 *
 * @see NamedElement
 */
class CommandAdapter implements CommandActionListener {

	private final NamedElement screen;


	/**
	 * Instantiates a new command adapter.
	 *
	 * @param screen the associated element whose command handler will be called.
	 */
	CommandAdapter (NamedElement screen) {
		this.screen = screen;
	}


	/**
	 * Calls the {@link NamedElement#handleCommand} with the given
	 * {@code command}.
	 */
	public void commandAction (Command command, Screen source) {
		// The source is ignored, and every command goes to the element given at construction.
		this.screen.handleCommand(command);
	}


}
