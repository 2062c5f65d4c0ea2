package unnamed;

/**
 * The interface for appearance listener of screen
 */
public interface ScreenListener {

	/**
	 * Called when a screen is shown.
	 *
	 * @param screen the element which is shown.
	 */
	void screenShown(NamedElement screen);

	/**
	 * Called when a screen is hidden.
	 *
	 * @param screen the element which is hidden
	 */
	void screenHidden(NamedElement screen);
}
