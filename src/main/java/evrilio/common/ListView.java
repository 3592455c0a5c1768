/*
 * Presents the elements of a backing list that are instances of one class as a read-only list.
 * Nothing is cached: each read method calls getFilteredList, which scans the whole backing list
 * and builds a fresh list, so every result reflects the backing list at that moment and costs a
 * full scan. Every method that would change contents throws IllegalStateException, as does filter.
 * Indices, sizes and searches refer to positions among the filtered elements, not within the
 * backing list.
 */
package evrilio.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.stream.Stream;

/**
 Implementation of a wrapper for a list that filters it based on a specific class
 **/
public class ListView<T> implements List2<T> {
    // Attributes
    private final Class<T> filteringType;
    /**
     * Held by reference, so changes made to it elsewhere show up in the next call on this view.
     */
    private final List2<? super T> backedList;

    // Constructors
    public ListView(Class<T> filteringType, T[] backedElements) { this(filteringType, new SmartList<T>(Arrays.asList(backedElements))); }
    public ListView(Class<T> filteringType, List2<? super T> backedList) {
        this.filteringType = filteringType;
        this.backedList = backedList;
    }

    // Methods
    @SuppressWarnings("unchecked")
    private List2<T> getFilteredList() {
        List2<T> filteredList = new SmartList<>();
        // Class.isInstance is false for null, so null elements never appear in the view, while
        // instances of subclasses of filteringType do; the backing list's order is kept.
        for(Object object : backedList) { if(filteringType.isInstance(object)) { filteredList.add((T)object); } }
        return filteredList;
    }

    /**
     * Rebuilds the filtered list just to count it, so size() is linear in the backing list's
     * length.
     */
    @Override
    public int size() { return getFilteredList().size(); }

    @Override
    public boolean isEmpty() { return getFilteredList().isEmpty(); }

    @Override
    public boolean contains(Object o) { return getFilteredList().contains(o); }

    @Override
    public boolean contains2(Object object) { return getFilteredList().contains2(object); }

    @Override
    public boolean containsSerial(String serial) { return getFilteredList().containsSerial(serial); }

    @Override
    public boolean containsAll(Collection<?> c) { return getFilteredList().containsAll(c); }

    @Override
    public boolean containsAll(Sequence<?> c) {
        // Builds the filtered list once and reuses it for every element of c rather than
        // rescanning each time; an empty c gives true.
        List2<T> filteredList = getFilteredList();
        for(Object element : c) { if(!filteredList.contains(element)) { return false; } }

        return true;
    }

    /**
     * The iterator walks a freshly built list, so later changes to the backing list are not seen
     * by it.
     */
    @Override
    public Iterator<T> iterator() { return getFilteredList().iterator(); }

    @Override
    public Object[] toArray() { return getFilteredList().toArray(); }

    @Override
    public <T> T[] toArray(T[] a) { return getFilteredList().toArray(a); }

    /**
     * This and the other mutators throw IllegalStateException, not the
     * UnsupportedOperationException that java.util read-only lists use.
     */
    @Override
    public boolean add(T t) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public List2<T> add2(T object) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public boolean remove(Object o) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(List2<? extends T> coll) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(List2<? extends T> coll, Cloner<T> cloner) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public boolean addAll(Collection<? extends T> c) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(Collection<? extends T> coll, Cloner<T> cloner) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(Sequence<? extends T> coll) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(Sequence<? extends T> coll, Cloner<T> cloner) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(T[] coll) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void addAll(T[] coll, Cloner<T> cloner) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public boolean removeAll(Collection<?> c) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public boolean retainAll(Collection<?> c) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void clear() { throw new IllegalStateException("Cannot modify a view"); }

    /**
     * The index counts only matching elements: with a backing list of "a", 1, "b" filtered on
     * String, get(1) is "b".
     */
    @Override
    public T get(int index) { return getFilteredList().get(index); }

    @Override
    public T getFirst() { return getFilteredList().getFirst(); }

    @Override
    public T getLast() { return getFilteredList().getLast(); }

    @Override
    public T getWithSerial(String serial) { return getFilteredList().getWithSerial(serial); }

    @Override
    public T set(int index, T element) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public void add(int index, T element) { throw new IllegalStateException("Cannot modify a view"); }

    @Override
    public T remove(int index) { throw new IllegalStateException("Cannot modify a view"); }

    /**
     * Returns a position among the filtered elements, so it cannot be used to index the backing
     * list directly.
     */
    @Override
    public int indexOf(Object o) { return getFilteredList().indexOf(o); }

    @Override
    public int indexOf2(Object object) { return getFilteredList().indexOf2(object); }

    @Override
    public int indexOfSerial(String serial) { return getFilteredList().indexOfSerial(serial); }

    @Override
    public int lastIndexOf(Object o) { return getFilteredList().lastIndexOf(o); }

    @Override
    public int lastIndexOf2(Object object) { return getFilteredList().lastIndexOf2(object); }

    @Override
    public int lastIndexOfSerial(String serial) { return getFilteredList().lastIndexOfSerial(serial); }

    @Override
    public ListIterator<T> listIterator() { return getFilteredList().listIterator(); }

    @Override
    public ListIterator<T> listIterator(int index) { return getFilteredList().listIterator(index); }

    /**
     * Returns a new SmartList built from a range of a freshly filtered list, not a view of this
     * one.
     */
    @Override
    public List2<T> subList(int fromIndex, int toIndex) { return new SmartList<>(getFilteredList().subList(fromIndex, toIndex)); }

    /**
     * Copies no elements: the result is another view over the same backing list and type, so it
     * changes along with the original.
     */
    @Override
    public List2<T> cloneList() { return new ListView<>(filteringType, backedList); }

    @Override
    public Sequence<T> cloneSequence() { return new ListView<>(filteringType, backedList); }

    /**
     * Filtering a view is refused outright instead of returning a subset.
     */
    @Override
    public Sequence<T> filter(Selector<T> filter) { throw new IllegalStateException("ListView is not filterable"); }
    /**
     * Both streams read a snapshot taken when the method is called.
     */
    public Stream<T> createStream() { return getFilteredList().stream(); }
    public Stream<T> createParallelStream() { return getFilteredList().parallelStream(); }
}
