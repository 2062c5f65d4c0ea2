package unnamed;

import javax.microedition.lcdui.TextBox;

/**
 * A native text box that shows the log.
 */
public class TextView extends TextBox {

	/**
	 * Creates the view.
	 *
	 * @param title the title
	 * @param text the text
	 * @param maxSize the most characters the view holds
	 * @param constraints the lcdui TextField constraints
	 */
	public TextView (String title, String text, int maxSize, int constraints) {
		super(title, text, maxSize, constraints);
	}
}
