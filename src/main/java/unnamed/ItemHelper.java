package unnamed;

/**
 * Helpers for items of forms.
 */
public final class ItemHelper {

	private ItemHelper () {
	}

	/**
	 * Returns an item as a {@link FormItem}, to set attributes, commands and listener on it; the
	 * object is the item itself.
	 *
	 * @param item an item
	 * @return the same object as a FormItem
	 */
	public static FormItem wrap (Object item) {
		return (FormItem) item;
	}

	/**
	 * Scrolls a form to the item at a position, focusing it when it can take the focus.
	 *
	 * @param form the form
	 * @param index the position
	 */
	public static void scrollTo (BaseForm form, int index) {
		form.scrollTo(index);
	}
}
