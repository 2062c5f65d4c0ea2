package unnamed;

/**
 * A growing array of objects.
 */
public class ObjectList {

	/**
	 * the stored objects; only the first {@link #size} entries are used
	 */
	private Object[] elements;

	/**
	 * the number of stored objects
	 */
	private int size;

	/**
	 * Creates an empty list with room for the given number of objects.
	 *
	 * @param capacity the initial capacity
	 */
	public ObjectList (int capacity) {
		this.elements = new Object[capacity > 0 ? capacity : 10];
	}

	/**
	 * Appends an object.
	 *
	 * @param element the object to add
	 */
	public void add (Object element) {
		insert(this.size, element);
	}

	/**
	 * Inserts an object before the given position.
	 *
	 * @param index the position, 0 to {@link #size()}
	 * @param element the object to insert
	 */
	public void insert (int index, Object element) {
		if (index < 0 || index > this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		if (this.size == this.elements.length) {
			Object[] grown = new Object[this.size * 2 + 1];
			System.arraycopy(this.elements, 0, grown, 0, this.size);
			this.elements = grown;
		}
		System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
		this.elements[index] = element;
		this.size++;
	}

	/**
	 * Returns the object at the given position.
	 *
	 * @param index the position
	 * @return the object
	 */
	public Object get (int index) {
		checkIndex(index);
		return this.elements[index];
	}

	/**
	 * Replaces the object at the given position.
	 *
	 * @param index the position
	 * @param element the new object
	 * @return the object that was replaced
	 */
	public Object set (int index, Object element) {
		checkIndex(index);
		Object old = this.elements[index];
		this.elements[index] = element;
		return old;
	}

	/**
	 * Removes the object at the given position.
	 *
	 * @param index the position
	 * @return the removed object
	 */
	public Object removeAt (int index) {
		checkIndex(index);
		Object old = this.elements[index];
		System.arraycopy(this.elements, index + 1, this.elements, index, this.size - index - 1);
		this.size--;
		this.elements[this.size] = null;
		return old;
	}

	/**
	 * Returns the position of the given object, compared by identity.
	 *
	 * @param element the object to look for
	 * @return its position or -1
	 */
	public int indexOf (Object element) {
		for (int i = 0; i < this.size; i++) {
			if (this.elements[i] == element) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the number of objects.
	 *
	 * @return the size
	 */
	public int size () {
		return this.size;
	}

	/**
	 * Removes all objects.
	 */
	public void clear () {
		for (int i = 0; i < this.size; i++) {
			this.elements[i] = null;
		}
		this.size = 0;
	}

	/**
	 * Copies the objects into the given array, or into a new Object[] when it is too small.
	 *
	 * @param target the array to fill
	 * @return the filled array
	 */
	public Object[] toArray (Object[] target) {
		if (target.length < this.size) {
			target = new Object[this.size];
		}
		System.arraycopy(this.elements, 0, target, 0, this.size);
		return target;
	}

	private void checkIndex (int index) {
		if (index < 0 || index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
}
