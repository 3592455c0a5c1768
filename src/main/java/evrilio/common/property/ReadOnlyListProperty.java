package evrilio.common.property;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * A read-only list property.
 */
public interface ReadOnlyListProperty<T> extends Property, Iterable<T>
{
	/**
	 * Gets the item at a given position in the list.
	 * 
	 * @param index the position of the item in the list
	 * 
	 * @return The item at the given position
	 */
	public T get(int index);
	
	/**
	 * Counts the number of items in the list.
	 * 
	 * @return The number of items in the list
	 */
	public int count();
	
	/**
	 * Determines whether this list is empty.
	 * 
	 * @return {@code true} if and only if this list is empty
	 */
	public boolean isEmpty();
	
	/**
	 * Gets the position of a given item in the list.
	 * 
	 * @param item the item to find the position in the list
	 * 
	 * @return the position of the given item in the list, or {@code -1} if
	 *         the list doesn't contain it
	 */
	public int indexOf(T item);
	
	/**
	 * Copies the items, in iteration order, into a new list, so later changes to this property do
	 * not show up in the returned sequence.
	 */
	default public Sequence<T> sequence()
	{
		// A fresh list is built on each call; an empty property gives an empty sequence.
		List2<T> list = new SmartList<>();
		forEach(list::add);
		return list;
	}
}
