package evrilio.common;

import java.util.Collection;
import java.util.RandomAccess;
import java.util.stream.Stream;

/**
 * Root interface of all lists of the library.
 *
 * It extends:
 * <ul>
 * <li><code>Iterable<T></code>,</li>
 * <li><code>RandomAccess</code> (listed lists shall be RAM direct access objects).</li>
 * </ul>
 */

public interface Sequence<T> extends Iterable<T>, RandomAccess {

/**
 * Contract for read-only, index-addressable lists; each lookup comes as equals-based,
 * identity-based (the 2 forms) and serial-based.
 */
public Sequence<T> cloneSequence();

public boolean contains(final Object o);

/**
 * The 2 variants match by identity (==), not equals.
 */
public boolean contains2(final Object o);

/**
 * Serial lookups match only elements implementing Serialed.
 */
public boolean containsSerial(final String serial);

public boolean containsAll(final Collection<?> c);

public boolean containsAll(final Sequence<?> s);

public T get(final int index);

public T getWithSerial(final String serial);

public T getFirst();

public T getLast();

public int indexOf(final Object o);

public int indexOf2(final Object o);

public int indexOfSerial(final String serial);

public boolean isEmpty();

public int lastIndexOf(final Object o);

public int lastIndexOf2(final Object o);

public int lastIndexOfSerial(final String serial);

public int size();

public Object[] toArray();

public <T> T[] toArray(final T[] a);

public Sequence<T> filter(final Selector<T> filter);

public Stream<T> stream();

public Stream<T> parallelStream();

}  // public interface Sequence<T>
