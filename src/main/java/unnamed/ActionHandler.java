package unnamed;

/**
 * Handles the processes on an item
 */
public interface ActionHandler {
	/**
	 * Handles action on item
	 *
	 * @param uiElement the owning UI element
	 * @param item the item being operated on
	 * @param itemIndex the index of the item
	 */
	void handle(CommandList uiElement, FormItem item, int itemIndex);
}
