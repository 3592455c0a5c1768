package evrilio.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Implements an so-called <B>smart list</B> which enhances the basic
 * concept of java list by adding many useful methods, mostly the ability
 * to clone it easily or to fill it with any sub-type of the object contained.
 */

/* Public Class */
public class SmartList<T> extends ArrayList<T> implements List2<T> {

/* Constructors */
public SmartList() { }

/**
 * Constructs an empty <code>SmartListed</code> with the specified
 * initial capacity.
 *
 * @param   initialCapacity   the initial capacity of the list.
 *
 * @throws IllegalArgumentException if the specified initial capacity is negative
 */
public SmartList(final int initialCapacity) {
  super(initialCapacity);
}

/**
 * Constructs a list containing a clone of the elements of the specified list.
 *
 * @param list The list from which is initialized the new list.
 * @throws NullPointerException if the specified list is <code>null</code>.
 */

public SmartList(final List2<? extends T> list) {
  // Shallow copy: the elements are shared, not cloned, despite the wording of the doc comment.
  super(list);
}

/**
 * Constructs a list containing a clone of the elements
 * of the specified list using a cloner.
 *
 * @param list The list from which the new list is initialized.
 * @param cloner A cloner used to duplicate each element of the list.
 * @throws NullPointerException if the specified list is <code>null</code>.
 */

public SmartList(final List2<? extends T> list, final Cloner<T> cloner) {
  // Each element goes through the cloner, so the new list holds no references to the original
  // elements unless the cloner returns them.
  for (final T object : list)
    this.add(cloner.clone(object));
}

/**
 * Constructs a list containing a clone of the elements of the specified collection.
 *
 * @param collection The collection from which the new list is initialized.
 * @throws NullPointerException if the specified collection is <code>null</code>.
 */

public SmartList(final Collection<? extends T> collection) {
  super(collection);
}

/**
 * Constructs a list containing a clone of the elements
 * of the specified collection using a cloner.
 *
 * @param collection The collection from which the new list is initialized.
 * @param cloner A cloner used to duplicate each element of the list.
 * @throws NullPointerException if the specified collection is <code>null</code>.
 */

public SmartList(final Collection<? extends T> collection, final Cloner<T> cloner) {
  for (final T object : collection)
    this.add(cloner.clone(object));
}

/**
 * Constructs a list containing a clone of the elements of the specified sequence.
 *
 * @param sequence The sequence from which the new list is initialized.
 * @throws NullPointerException if the specified sequence is <code>null</code>.
 */

public SmartList(final Sequence<? extends T> sequence) {
  // Shallow copy, element by element in iteration order.
  for (final T object : sequence)
    this.add(object);
}

/**
 * Constructs a list containing a clone of the elements
 * of the specified sequence using a cloner.
 *
 * @param sequence The sequence from which the new list is initialized.
 * @param cloner A cloner used to duplicate each element of the list.
 * @throws NullPointerException if the specified sequence is <code>null</code>.
 */

public SmartList(final Sequence<? extends T> sequence, final Cloner<T> cloner) {
  for (final T object : sequence)
    this.add(cloner.clone(object));
}

/**
 * Constructs a list containing the elements of the specified array.
 *
 * @param array The array from which the new list is initialized.
 * @throws NullPointerException if the specified array is <code>null</code>.
 */

public SmartList(final T[] array) {
  // Shallow copy of the array contents; later writes to the array do not affect the list.
  super(Arrays.asList(array));
}

/**
 * Constructs a list containing a clone of the elements
 * of the specified array using a cloner.
 *
 * @param array The array from which the new list is initialized.
 * @param cloner A cloner used to duplicate each element of the array.
 * @throws NullPointerException if the specified array is <code>null</code>.
 */

public SmartList(final T[] array, final Cloner<T> cloner) {
  for (final T object : array)
    this.add(cloner.clone(object));
}

/* Methods */
/**
 * Returns the first element of the list.
 *
 * @return The first element of the list or <code>null</code>
 * if the list is empty.
 */

@Override
public T getFirst() {
  if (!isEmpty())
    return this.get(0);
  else
    return null;
}

/**
 * Returns the last element of the list.
 *
 * @return The last element of the list or <code>null</code>
 * if the list is empty.
 */

@Override
public T getLast() {
  if (!isEmpty())
    return this.get(size() - 1);
  else
    return null;
}

/**
 * Appends the specified element to the end of this list and
 * returns the list.
 *
 * @param o element to be appended to this list.
 */

@Override
public List2<T> add2(final T o) {
  add(o);
  // Returns this list so that calls can be chained.
  return this;
}

/**
 * Appends all of the elements in the specified collection to
 * the end of this list.
 *
 * @param c collection containing elements to be added to this list.
 */

@Override
public void addAll(final List2<? extends T> c) {
  for (final T object : c)
    add(object);
}

/**
 * Appends all of the elements in the specified collection to
 * the end of this list (cloning them).
 *
 * @param c collection containing elements to be added to this list.
 * @param cloner a cloner to apply each element of the collection.
 */

@Override
public void addAll(final List2<? extends T> c, final Cloner<T> cloner) {
  for (final T object : c)
    add(cloner.clone(object));
}

/**
 * Appends all of the elements in the specified collection to
 * the end of this list (cloning them).
 *
 * @param collection collection containing elements to be added to this list.
 * @param cloner a cloner to apply each element of the collection.
 */

@Override
public void addAll(final Collection<? extends T> collection, final Cloner<T> cloner) {
  for (final T object : collection)
    add(cloner.clone(object));
}

/**
 * Appends all of the elements in the specified sequence to
 * the end of this list.
 *
 * @param s sequence containing elements to be added to this list.
 */

@Override
public void addAll(final Sequence<? extends T> s) {
  for (final T object : s)
    add(object);
}

/**
 * Appends all of the elements in the specified sequence to
 * the end of this list (cloning them).
 *
 * @param s collection containing elements to be added to this list.
 * @param cloner a cloner to apply each element of the sequence.
 */

@Override
public void addAll(final Sequence<? extends T> s, final Cloner<T> cloner) {
  for (final T object : s)
    add(cloner.clone(object));
}

/**
 * Appends all of the elements in the specified array to
 * the end of this list.
 *
 * @param array array containing elements to be added to this list.
 */

@Override
public void addAll(final T[] array) {
  for (final T object : array)
    add(object);
}

/**
 * Appends all of the elements in the specified array to
 * the end of this list (cloning them).
 *
 * @param array array containing elements to be added to this list.
 * @param cloner a cloner to apply each element of the array.
 */

@Override
public void addAll(final T[] array, final Cloner<T> cloner) {
  for (final T object : array)
    add(cloner.clone(object));
}

/**
 * Returns <code>true</code> if this list contains the specified element
 * (with <code>==</code> operator).
 *
 * @param o element whose presence in this list is to be tested.
 * @return <code>true</code> if this list contains the specified element.
 */

@Override
public boolean contains2(final Object o) {
  // Identity test only; an equal but distinct object is not found.
  for (final T t : this)
    if (t == o)
      return true;
  return false;
}

/**
 * Returns <code>true</code> if this list contains an element with the specified serial number.
 *
 * @param serial serial of the element whose presence in this list is to be tested.
 * @return <code>true</code> if this list contains the specified element.
 */

@Override
public boolean containsSerial(final String serial) {
  // Elements that are not Serialed are skipped; Objects.equals lets a null serial match an element
  // whose serial is null.
  for (final T t : this)
    if (t instanceof Serialed)
      if (Objects.equals(((Serialed)t).getSerial(), serial))
        return true;
  return false;
}

/**
 * Returns <code>true</code> if this list contains all of the elements of the
 * specified sequence.
 *
 * @param s sequence whose presence in this list is to be tested.
 * @return <code>true</code> if this list contains the specified elements.
 */

@Override
public boolean containsAll(final Sequence<?> s) {
  // Uses equals-based contains; an empty sequence always gives true.
  for (final Object e : s)
    if (!contains(e))
      return false;
  return true;
}

/**
 * Returns the element with the specified serial.
 *
 * @param serial the number serial to search.
 * @return the element with this serial or <code>null</code> if none has been found.
 */

@Override
public T getWithSerial(final String serial) {
  for (final T t : this)
    if (t instanceof Serialed)
      if (Objects.equals(((Serialed)t).getSerial(), serial))
        return t;
  return null;
}

/**
 * Returns the index in this list of the first occurrence of the specified
 * element, or -1 if this list does not contain this element (with <code>==</code> operator).
 *
 * @param o element to search for.
 * @return the index in this list of the first occurrence of the specified
 * element, or -1 if this list does not contain this element
 *
 * @see #indexOf(Object)
 * @see #indexOfSerial(String)
 */

@Override
public int indexOf2(final Object o) {
  for (int i = 0; i < this.size(); ++ i)
    if (this.get(i) == o)
      return i;
  return -1;
}

/**
 * Returns the index in this list of the first element with the specified
 * serial, or -1 if this list does not contain such an element.
 *
 * @param serial serial of the element to search for.
 * @return the index in this list of the first element with the specified
 * serial, or -1 if this list does not contain such an element
 *
 * @see #indexOf(Object)
 * @see #indexOfSerial(String)
 */

@Override
public int indexOfSerial(final String serial) {
  for (int i = 0; i < this.size(); ++ i)
    if (this.get(i) instanceof Serialed)
      if (Objects.equals(((Serialed)get(i)).getSerial(), serial))
        return i;
  return -1;
}

/**
 * Returns the index in this list of the last occurrence of the specified
 * element, or -1 if this list does not contain this element (with <code>==</code> operator).
 *
 * @param o element to search for.
 * @return the index in this list of the last occurrence of the specified
 * element, or -1 if this list does not contain this element
 *
 * @see #lastIndexOf(Object)
 * @see #lastIndexOfSerial(String)
 */

@Override
public int lastIndexOf2(final Object o) {
  for (int i = this.size() - 1; i >= 0; -- i)
    if (this.get(i) == o)
      return i;
  return -1;
}

/**
 * Returns the index in this list of the last element with the specified
 * serial, or -1 if this list does not contain such an element.
 *
 * @param serial serial of the element to search for.
 * @return the index in this list of the last element with the specified
 * serial, or -1 if this list does not contain such an element
 *
 * @see #lastIndexOf(Object)
 * @see #lastIndexOfSerial(String)
 */

@Override
public int lastIndexOfSerial(final String serial) {
  for (int i = this.size() - 1; i >= 0; -- i)
    if (this.get(i) instanceof Serialed)
      if (Objects.equals(((Serialed)get(i)).getSerial(), serial))
        return i;
  return -1;
}


/**
 * Returns a clone of this list.
 *
 * @return A clone of this list.
 */

@Override
public List2<T> cloneList() {
  // Shallow copy, so the clone shares element objects with this list. The cast selects the
  // Collection constructor over the List2 one.
  return new SmartList<>((Collection<T>)this);
}

/**
 * Returns a clone of this sequence.
 *
 * @return A clone of this sequence.
 */

@Override
public Sequence<T> cloneSequence() {
  return new SmartList<>((Collection<T>)this);
}

/**
 * Returns an iterator over elements of type <code>T</code>.
 *
 * @return an <code>Iterator</code>.
 */

@Override
public Iterator<T> iterator() {
  return new Iterator<T>() {
    // Iterates over a snapshot taken at creation, so changes to the list during iteration are not
    // seen and never cause ConcurrentModificationException. The iterator has no remove.
    private final Object[] array = toArray();
    private int cursor = 0;

    @Override
    public boolean hasNext() {
      return cursor < array.length;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T next() {
      // Past the end it throws NoSuchElementException, as the Iterator contract requires.
      if (cursor >= array.length)
        throw new NoSuchElementException();
      return (T)array[cursor++];
    }
  };
}

/**
 * Filters the elements of the list and returns a new list containing the selected elements.
 *
 * @param filter The filter to use to select elements.
 *
 * @return A new list containing the selected elements.
 */

@Override
public Sequence<T> filter(final Selector<T> filter) {
  // Filters a shallow copy, so this list itself is never modified.
  return Tools.applyFilter(this.cloneList(), filter);
}

}  // public class SmartList<T> extends ArrayList<T> implements List2<T>
