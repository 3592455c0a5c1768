package evrilio.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Name: ReversibleHashMap<br>
 * Description: hash map whose mappings can also be read and removed from their value
 */
public class ReversibleHashMap<K, V> extends HashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    /**
     * Returns the key mapped to a value (the first one found if several keys map to it)
     * @param value value (compared with equals)
     * @return key mapped to the value, null if no key maps to it
     */
    public K reversedGet(V value)
    {
        // A linear scan over every mapping. When several keys map to the value, which one comes
        // first depends on the hash order.
        for(Map.Entry<K, V> entry : entrySet())
        {
            // Objects.equals lets a null value be looked up too.
            if(Objects.equals(entry.getValue(), value)) return entry.getKey();
        }
        return null;
    }

    /**
     * Removes the mapping of a value (the first one found if several keys map to it)
     * @param value value (compared with equals)
     * @return key of the removed mapping, null if no key maps to the value
     */
    public K reversedRemove(V value)
    {
        for(Iterator<Map.Entry<K, V>> iterator = entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry<K, V> entry = iterator.next();
            if(Objects.equals(entry.getValue(), value))
            {
                // Removed through the iterator, the only removal the map allows while it is being
                // iterated.
                iterator.remove();
                return entry.getKey();
            }
        }
        return null;
    }
}
