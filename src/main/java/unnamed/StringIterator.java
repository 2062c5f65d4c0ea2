package unnamed;

/**
 * Walks over a sequence of strings, for example the keys of a {@link ParamMap}.
 */
public interface StringIterator {

	/**
	 * Tells whether another string follows.
	 *
	 * @return true while {@link #next()} has a string to return
	 */
	boolean hasNext ();

	/**
	 * Returns the next string and moves past it.
	 *
	 * @return the next string of the sequence
	 */
	String next ();
}
