package evrilio.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Name: NonBlockingBoundedQueue<br>
 * Description: queue holding at most a given number of elements, from the oldest (index 0) to
 * the newest. Adding to a full queue never blocks nor fails: the oldest element is dropped.
 * The queue can be shared between threads; iterating goes over a snapshot.
 */
public class NonBlockingBoundedQueue<T> implements Iterable<T>
{
    /**
     * Greatest number of elements
     */
    private final int capacity;

    /**
     * Elements, from the oldest to the newest
     */
    private final List<T> elements;

    /**
     * Constructs an empty queue
     * @param capacity greatest number of elements
     * @throws IllegalArgumentException if the capacity is not positive
     */
    public NonBlockingBoundedQueue(int capacity)
    {
        // A capacity of zero would drop every element as soon as it is added.
        if(capacity <= 0) throw new IllegalArgumentException("Capacity must be positive: " + capacity);
        this.capacity = capacity;
        // Sized once: the list never holds more than the capacity plus the one element just added.
        this.elements = new ArrayList<>(capacity);
    }

    /**
     * Adds an element as the newest one, dropping the oldest ones beyond the capacity
     * @param element element
     */
    public synchronized void add(T element)
    {
        // Added first, then trimmed from the oldest end. With capacity 3 holding a, b, c, adding d
        // leaves b, c, d.
        elements.add(element);
        while(elements.size() > capacity) elements.remove(0);
    }

    /**
     * Removes the first occurrence of an element (compared with equals)
     * @param element element
     */
    public synchronized void remove(T element)
    {
        // Removing an element the queue does not hold changes nothing.
        elements.remove(element);
    }

    /**
     * Tells if the queue holds an element (compared with equals)
     * @param element element
     * @return true if the queue holds it
     */
    public synchronized boolean contains(T element)
    {
        return elements.contains(element);
    }

    /**
     * Returns an element
     * @param index index of the element, 0 being the oldest
     * @return element
     * @throws IndexOutOfBoundsException if the index is not in [0; size()[
     */
    public synchronized T get(int index)
    {
        return elements.get(index);
    }

    /**
     * Returns the number of elements
     * @return number of elements
     */
    public synchronized int size()
    {
        return elements.size();
    }

    /**
     * Removes every element
     */
    public synchronized void clear()
    {
        elements.clear();
    }

    /**
     * Iterates over a snapshot of the elements, from the oldest to the newest
     */
    @Override
    public synchronized Iterator<T> iterator()
    {
        // The copy is made under the lock, so later changes neither break the iteration nor show
        // in it.
        return new ArrayList<>(elements).iterator();
    }
}
