package unnamed;

/**
 * The interface for application factory.
 */
public interface AppFactory {
	/**
	 * Initializes the app.
	 * 
	 * @return the current screen to be shown.
	 */
	Screen initApp ();
}
