package evrilio.common;

import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;
import java.util.stream.Stream;

/**
 * Enhanced {@link List} interface
 * Here follows the list of added features :
 * <ol>
 * <li> Add elements more easily</li>
 * <li> Do some checks based on serials</li>
 * <li> Generates streams</li>
 * </ol>
 * Please see the {@link List} interface for usual documentation
 **/
public interface List2<T> extends List<T>, Sequence<T>, RandomAccess {
    // Methods
    List2<T> add2(T object);
    /**
     * Overloads with a Cloner take a copy function for each element; the others add the references
     * themselves.
     */
    void addAll(List2<? extends T> coll);
    void addAll(List2<? extends T> coll, Cloner<T> cloner);
    void addAll(Collection<? extends T> coll, Cloner<T> cloner);
    void addAll(Sequence<? extends T> coll);
    void addAll(Sequence<? extends T> coll, Cloner<T> cloner);
    void addAll(T[] coll);
    void addAll(T[] coll, Cloner<T> cloner);
    List2<T> cloneList();

    /**
     * Both default stream methods restate List's behaviour so that it wins over any default
     * inherited from Sequence.
     */
    @Override
    default Stream<T> stream() { return List.super.stream(); }

    @Override
    default Stream<T> parallelStream() { return List.super.parallelStream(); }
}
