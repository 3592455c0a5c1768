package evrilio.common;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Name: SynchronizedList<br>
 * Description: Provides a synchronized version of {@link List}. Its iterators are not synchronized.
 */
public class SynchronizedList<T> implements List2<T>, Synchronized
{
    /**
     * A wrapped {@link List2} instance
     */
    private final List2<T> list;
    
    /**
     * An object used for synchronization purpose
     */
    private final Object lockObject;
    
    /**
     * Constructs a new, empty synchronized list
     */
    public SynchronizedList()
    {
        // The backing list is created here and never exposed, so every access to it goes through
        // this class and the lock below.
        list = new SmartList<>();
        lockObject = new Object();
    }
    
    /**
     * Constructs a new synchronized list containing the elements of the specified collection,
     * in the order they are returned by the collection's iterator
     * @param collection list whose elements are to be placed into the new list
     */
    public SynchronizedList(Collection<? extends T> collection)
    {
        list = new SmartList<>(collection);
        lockObject = new Object();
    }
    
    /**
     * See {@link List#add(Object)}
     * @return true
     */
    @Override
    public boolean add(T element)
    {
        // Every delegating call holds lockObject, which getLockObject also hands out, so callers
        // can hold the same lock around a compound sequence of calls.
        synchronized(lockObject) { return list.add(element); }
    }
    
    /**
     * See {@link List2#add2(Object)}
     * @return this list
     */
    @Override
    public List2<T> add2(T object)
    {
        synchronized(lockObject) { this.list.add(object); }
        return this;
    }

    /**
     * See {@link List#add(int, Object)}
     */
    @Override
    public void add(int index, T element)
    {
        synchronized(lockObject) { list.add(index, element); }
    }
    
    /**
     * See {@link List2#addAll(List2)}
     */
    @Override
    public void addAll(List2<? extends T> list)
    {
        // Each element is added under its own lock acquisition, so another thread may interleave
        // its own additions between elements of the source list.
        for(T object : list) add(object);
    }
    
    /**
     * See {@link List2#addAll(List2, Cloner)}
     */
    @Override
    public void addAll(List2<? extends T> list, Cloner<T> cloner)
    {
        // The cloner runs outside the lock; only the add of each clone is synchronized, one
        // element at a time.
        for(T object : list) add(cloner.clone(object));
    }
    
    /**
     * See {@link List#addAll(Collection)}
     */
    @Override
    public boolean addAll(Collection<? extends T> c)
    {
        // Unlike the List2 and Sequence overloads, this collection overload adds all elements in a
        // single locked call.
        synchronized(lockObject) { return list.addAll(c); }
    }
    
    /**
     * See {@link List2#addAll(Collection, Cloner)}
     */
    @Override
    public void addAll(Collection<? extends T> collection, Cloner<T> cloner)
    {
        for(T object : collection) add(cloner.clone(object));
    }
    
    /**
     * See {@link List2#addAll(Sequence)}
     */
    @Override
    public void addAll(Sequence<? extends T> sequence)
    {
        for(T object : sequence) add(object);
    }
    
    /**
     * See {@link List2#addAll(Sequence, Cloner)}
     */
    @Override
    public void addAll(Sequence<? extends T> sequence, Cloner<T> cloner)
    {
        for(T object : sequence) add(cloner.clone(object));
    }
    
    /**
     * See {@link List#addAll(int, Collection)}
     */
    @Override
    public boolean addAll(int index, Collection<? extends T> c)
    {
        synchronized(lockObject) { return list.addAll(index, c); }
    }
    
    /**
     * See {@link List#clear()}
     */
    @Override
    public void clear()
    {
        synchronized(lockObject) { list.clear(); }
    }

    /**
     * See {@link List#contains(Object)}
     */
    @Override
    public boolean contains(Object o)
    {
        synchronized(lockObject) { return list.contains(o); }
    }

    /**
     * See {@link List#containsAll(Collection)}
     */
    @Override
    public boolean containsAll(Collection<?> c)
    {
        synchronized(lockObject) { return list.containsAll(c); }
    }
    
    /**
     * See {@link List2#containsAll(Sequence)}
     */
    @Override
    public boolean containsAll(Sequence<?> sequence)
    {
        synchronized(lockObject)
        {
            // Uses equals-based contains on the backing list, so an empty sequence returns true.
            for(Object e : sequence) { if(!list.contains(e)) return false; }
            return true;
        }
    }

    /**
     * See {@link List#equals(Object)}
     */
    @Override
    public boolean equals(Object o)
    {
        // Compares the backing list against o, so a SynchronizedList passed as o is compared as a
        // List by the backing list's rules, not by lock identity.
        synchronized(lockObject) { return list.equals(o); }
    }
    
    /**
     * See {@link List#get(int)}
     */
    @Override
    public T get(int index)
    {
        synchronized(lockObject) { return list.get(index); }
    }

    /**
     * See {@link List#hashCode()}
     */
    @Override
    public int hashCode()
    {
        synchronized(lockObject) { return list.hashCode(); }
    }
    
    /**
     * See {@link List#indexOf(Object)}
     */
    @Override
    public int indexOf(Object o)
    {
        synchronized(lockObject) { return list.indexOf(o); }
    }

    /**
     * See {@link List#isEmpty()}
     */
    @Override
    public boolean isEmpty()
    {
        synchronized(lockObject) { return list.isEmpty(); }
    }
    
    /**
     * See {@link List#iterator()}. Please note that the object returned by this method
     * is not synchronized.
     */
    @Override
    public Iterator<T> iterator()
    {
        // The lock covers only creating the iterator; iterating while other threads modify the
        // list must be done inside synchronized(getLockObject()).
        synchronized(lockObject) { return list.iterator(); }
    }
    
    /**
     * See {@link List#lastIndexOf(Object)}
     */
    @Override
    public int lastIndexOf(Object o)
    {
        synchronized(lockObject) { return list.lastIndexOf(o); }
    }
    
    /**
     * See {@link List2#lastIndexOf2(Object)}
     */
    @Override
    public int lastIndexOf2(Object object)
    {
        synchronized(lockObject)
        {
            // Identity comparison, not equals; size and get re-enter the same lock, which Java
            // monitors allow because they are reentrant.
            for(int i = size() - 1; i >= 0; i--) { if(get(i) == object) return i; }
            return -1;
        }
    }
    
    /**
     * See {@link List2#lastIndexOfSerial(String)}
     */
    @Override
    public int lastIndexOfSerial(String serial)
    {
        synchronized(lockObject)
        {
            for(int i = size() - 1; i >= 0; i--)
            {
                // Elements that are not Serialed are skipped; Objects.equals lets a null serial
                // match an element whose serial is null.
                if(get(i) instanceof Serialed && Objects.equals(((Serialed)get(i)).getSerial(), serial)) return i;
            }
            return -1;
        }
    }
    
    /**
     * See {@link List#listIterator()}. Please note that the object returned by this method
     * is not synchronized.
     */
    @Override
    public ListIterator<T> listIterator()
    {
        synchronized(lockObject) { return list.listIterator(); }
    }
    
    /**
     * See {@link List#listIterator(int)}. Please note that the object returned by this method
     * is not synchronized.
     */
    @Override
    public ListIterator<T> listIterator(int index)
    {
        synchronized(lockObject) { return list.listIterator(index); }
    }

    /**
     * See {@link List#remove(Object)}
     */
    @Override
    public boolean remove(Object o)
    {
        synchronized(lockObject) { return list.remove(o); }
    }

    /**
     * See {@link List#remove(int)}
     */
    @Override
    public T remove(int index)
    {
        synchronized(lockObject) { return list.remove(index); }
    }

    /**
     * See {@link List#removeAll(Collection)}
     */
    @Override
    public boolean removeAll(Collection<?> c)
    {
        synchronized(lockObject) { return list.removeAll(c); }
    }

    /**
     * See {@link List#retainAll(Collection)}
     */
    @Override
    public boolean retainAll(Collection<?> c)
    {
        synchronized(lockObject) { return list.retainAll(c); }
    }

    /**
     * See {@link List#set(int, Object)}
     */
    @Override
    public T set(int index, T element)
    {
        synchronized(lockObject) { return list.set(index, element); }
    }

    /**
     * See {@link List#size()}
     */
    @Override
    public int size()
    {
        synchronized(lockObject) { return list.size(); }
    }
    
    /**
     * See {@link List#subList(int, int)}
     * @deprecated the size of the returned list must change along the initial list
     */
    @Deprecated
    @Override
    public List2<T> subList(int fromIndex, int toIndex)
    {
        // The result is a new SmartList built from a view of the current range, so later changes
        // to this list are not reflected in its size.
        synchronized(lockObject) { return new SmartList<>(Collections.synchronizedList(list.subList(fromIndex, toIndex))); }
    }

    /**
     * See {@link List#toArray()}
     */
    @Override
    public Object[] toArray()
    {
        synchronized(lockObject) { return list.toArray(); }
    }

    /**
     * See {@link List#toArray(Object[])}
     */
    @Override
    public <T> T[] toArray(T[] a)
    {
        synchronized(lockObject) { return list.toArray(a); }
    }
    
    /**
     * See {@link List2#getFirst()}
     */
    @Override
    public T getFirst()
    {
        // Returns null both for an empty list and for a null first element; isEmpty and get are
        // read under one lock acquisition.
        synchronized(lockObject)
        {
            if(!isEmpty()) return get(0);
            else return null;
        }
    }
    
    /**
     * See {@link List2#getLast()}
     */
    @Override
    public T getLast()
    {
        // Same null semantics as getFirst; isEmpty, size and get are read under one lock
        // acquisition.
        synchronized(lockObject)
        {
            if(!isEmpty()) return get(size() - 1);
            else return null;
        }
    }
    
    /**
     * See {@link List2#getWithSerial(String)}
     */
    @Override
    public T getWithSerial(String serial)
    {
        synchronized(lockObject)
        {
            // Iterates this list through its unsynchronized iterator, which is still covered
            // because the whole loop holds lockObject.
            for(T t : this)
            {
                if(t instanceof Serialed && Objects.equals(((Serialed)t).getSerial(), serial)) return t;
            }
            return null;
        }
    }
    
    /**
     * See {@link List2#addAll(Object[])}
     */
    @Override
    public void addAll(T[] array)
    {
        for(T object : array) add(object);
    }
    
    /**
     * See {@link List2#addAll(Object[], Cloner)}
     */
    @Override
    public void addAll(T[] array, Cloner<T> cloner)
    {
        for(T object : array) add(cloner.clone(object));
    }
    
    /**
     * See {@link List2#contains2(Object)}
     */
    @Override
    public boolean contains2(Object object)
    {
        synchronized(lockObject)
        {
            // Identity comparison, so an equal but distinct object is not found.
            for(T t : this) { if(t == object) return true; }
            return false;
        }
    }
    
    /**
     * See {@link List2#containsSerial(String)}
     */
    @Override
    public boolean containsSerial(String serial)
    {
        synchronized(lockObject)
        {
            for(T t : this)
            {
                if(t instanceof Serialed && Objects.equals(((Serialed)t).getSerial(), serial)) return true;
            }
            return false;
        }
    }

    /**
     * See {@link List2#indexOf2(Object)}
     */
    @Override
    public int indexOf2(Object object)
    {
        synchronized(lockObject)
        {
            // Identity search from the front; returns -1 when nothing matches, including on an
            // empty list.
            for(int i = 0; i < size(); i++) { if(get(i) == object) return i; }
            return -1;
        }
    }
    
    /**
     * See {@link List2#indexOfSerial(String)}
     */
    @Override
    public int indexOfSerial(String serial)
    {
        synchronized(lockObject)
        {
            for(int i = 0; i < size(); i++)
            {
                if(get(i) instanceof Serialed && Objects.equals(((Serialed)get(i)).getSerial(), serial)) return i;
            }
            return -1;
        }
    }
    
    /**
     * See {@link List2#cloneList()}
     */
    @Override
    public List2<T> cloneList()
    {
        // The copy is taken while the lock is held, so it reflects one consistent state; the copy
        // has its own, separate lock.
        synchronized(lockObject) { return new SynchronizedList<>(this); }
    }

    /**
     * See {@link Sequenceable#cloneSequence()}
     */
    @Override
    public Sequence<T> cloneSequence()
    {
        synchronized(lockObject) { return new SynchronizedList<>(this); }
    }
    
    /**
     * See {@link List2#filter(Selector)}
     */
    @Override
    public Sequence<T> filter(Selector<T> filter)
    {
        // Filtering runs on a copy, so the returned sequence does not change with this list.
        synchronized(lockObject) { return Tools.applyFilter(cloneList(), filter); }
    }
    
    /**
     * See {@link List#toString()}
     */
    @Override
    public String toString()
    {
        synchronized(lockObject) { return list.toString(); }
    }
    
    /**
     * Tests if the specified index is valid (ie between 0 and size-1)
     * @param index index to test
     * @return true if the index is between 0 and size-1, false otherwise
     */
    public boolean isValidIndex(int index)
    {
        // Holding the lock keeps both bounds checks against the same size.
        synchronized(lockObject) { return index >= 0 && index < size(); }
    }
    
    /**
     * See {@link Synchronized#getLockObject()}
     */
    @Override
    public Object getLockObject() { return lockObject; }
    
    /**
     * Creates a sequential stream over this list. Please note that the returned stream
     * is not synchronized.
     * @return a sequential stream
     */
    public Stream<T> createStream()
    {
        // The lock covers only stream creation; the stream itself reads the list unsynchronized.
        synchronized(lockObject) { return stream(); }
    }
    
    /**
     * Creates a parallel stream over this list. Please note that the returned stream
     * is not synchronized.
     * @return a parallel stream
     */
    public Stream<T> createParallelStream()
    {
        synchronized(lockObject) { return parallelStream(); }
    }
}
