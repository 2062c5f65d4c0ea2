package unnamed;

/**
 * A generic filter class, that allows to specify filters on lists.
 */
public interface Filter {
	/**
	 * Checks whether an element is accepted by the filter.
	 *
	 * @param item the item to check whether it should be accepted by the filter or not
	 * @param itemIndex the index of the item being checked
	 * @return true if the item matches the criteria set by the filter
	 */
	boolean accept (FormItem item, int itemIndex);
}
