package evrilio.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Name: EmptyEnumeration<br>
 * Description: enumeration of no element (children of a leaf tree node)
 */
public class EmptyEnumeration<T> implements Enumeration<T>
{
    /**
     * Always false, so callers following the Enumeration contract never reach nextElement.
     */
    @Override
    public boolean hasMoreElements() { return false; }

    /**
     * There is no element
     * @throws NoSuchElementException always
     */
    @Override
    public T nextElement() { throw new NoSuchElementException("Empty enumeration"); }
}
