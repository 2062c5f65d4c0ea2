package unnamed;

/**
 * The list of contacts to add to a group: each row is checked on its own, and the filter field
 * that its style asks for narrows the rows as the user types. The group travels with
 * {@link #setData(Object)}.
 */
public class AddMembersForm extends ListForm {

	/**
	 * Creates the list.
	 *
	 * @param title the title
	 * @param listType 3 for rows that are checked on their own
	 * @param style the style of the screen; keys 243 and 244 give the filter field
	 */
	public AddMembersForm(String title, int listType, LayoutData style) {
		super(title, listType, style);
	}
}
