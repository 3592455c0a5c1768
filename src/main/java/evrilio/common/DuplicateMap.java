/*
 * Keeps key-value pairs in one list of entries, so the same key may be stored many times; put
 * appends a new entry and never replaces one. Lookups scan the list from the front with equals, so
 * get and remove act on the earliest entry with a key, while getAll and removeAll gather every
 * one. Each method runs while holding one private monitor, and keySet, values, entrySet, entryList
 * and keyList return new collections built under that lock rather than live views.
 */
package evrilio.common;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map which does not have a unicity on their keys
 **/
public class DuplicateMap<K, V> implements OrderedMap<K, V>, Synchronized {
    // Attributes
    private final List2<AbstractMap.SimpleEntry<K, V>> entries = new SmartList<>();
    /**
     * Private monitor guarding entries; getLockObject hands it out so a caller can hold it across
     * several calls and see no change between them.
     */
    private final Object lockObject;

    // Constructors
    public DuplicateMap() {
        lockObject = new Object();
    }

    public DuplicateMap(Map<K, V> m) {
        // Set before putAll because putAll synchronizes on it, and synchronizing on a null monitor
        // would throw NullPointerException.
        lockObject = new Object();
        putAll(m);
    }

    // Methods
    @Override
    public int size() {
        synchronized(lockObject) { return entries.size(); }
    }

    @Override
    public boolean isEmpty() {
        synchronized(lockObject) { return entries.isEmpty(); }
    }

    @Override
    public boolean containsKey(Object key) {
        synchronized(lockObject) {
            for(AbstractMap.SimpleEntry<K, V> entry : entries) { if(entry.getKey().equals(key)) { return true; } }
            return false;
        }
    }

    @Override
    public boolean containsValue(Object value) {
        synchronized(lockObject) {
            for(AbstractMap.SimpleEntry<K, V> entry : entries) { if(entry.getValue().equals(value)) { return true; } }
            return false;
        }
    }

    @Override
    public V get(Object key) {
        synchronized(lockObject) {
            // Returns the value of the earliest matching entry; null means either no match or a
            // stored null value.
            for(AbstractMap.SimpleEntry<K, V> entry : entries) { if(entry.getKey().equals(key)) { return entry.getValue(); }
            }
            return null;
        }
    }

    /**
     * Collects the values of every entry with this key in list order; the array is empty when none
     * match.
     */
    public Object[] getAll(Object key) {
        synchronized(lockObject) {
            List2<V> list = new SmartList<>();
            for(AbstractMap.SimpleEntry<K, V> entry : entries) {
                if(entry.getKey().equals(key)) { list.add(entry.getValue()); } }
            return list.toArray();
        }
    }

    @Override
    public V put(K key, V value) {
        // Always appends, even for a key already present, so there is never an old value to return
        // and the result is always null.
        synchronized(lockObject) { entries.add(new AbstractMap.SimpleEntry<>(key, value)); return null; }
    }

    /**
     Use {@link #removeAll(Object)} instead**/
    @SuppressWarnings("unchecked")
    @Override
    @Deprecated
    public V remove(Object key) {
        synchronized(lockObject) {
            // Iterates over an array copy so that removing from entries inside the loop does not
            // disturb the walk; only the first match is removed and returned.
            for(AbstractMap.SimpleEntry<K, V> entry : (AbstractMap.SimpleEntry<K, V>[])entries.toArray(new AbstractMap.SimpleEntry[entries.size()])) {
                if(entry.getKey().equals(key)) { entries.remove(entry); return entry.getValue(); } }
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public Object[] removeAll(Object key) {
        synchronized(lockObject) {
            List2<V> list = new SmartList<>();
            // Same copy-then-remove walk as remove, but it continues to the end; for entries a=1,
            // b=2, a=3 and key a it returns [1, 3] and leaves only b=2.
            for(AbstractMap.SimpleEntry<K, V> entry : (AbstractMap.SimpleEntry<K, V>[])entries.toArray(new AbstractMap.SimpleEntry[entries.size()])) {
                if(entry.getKey().equals(key)) { entries.remove(entry); list.add(entry.getValue()); } }
            return list.toArray(new Object[list.size()]);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized(lockObject) {
            Set<? extends Entry<? extends K, ? extends V>> entrySet = m.entrySet();
            // Each source pair becomes a new SimpleEntry appended after the current entries;
            // existing entries with the same key stay in place.
            for(Entry<? extends K, ? extends V> entry : (Entry<? extends K, ? extends V>[]) entrySet.toArray(new Entry[entrySet.size()])) {
                entries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue())); }
        }
    }

    @Override
    public void clear() {
        synchronized(lockObject) { entries.clear(); }
    }

    @Override
    public Set<K> keySet() {
        synchronized(lockObject) {
            // A HashSet collapses repeated keys, so its size can be smaller than size(); keyList
            // keeps the repeats.
            Set<K> set = new HashSet<>();
            for(AbstractMap.SimpleEntry<K, V> entry : entries) { set.add(entry.getKey()); }
            return set;
        }
    }

    @Override
    public Collection<V> values() {
        synchronized(lockObject) {
            // Values are also gathered into a HashSet, so equal values held under different keys
            // count once.
            Set<V> set = new HashSet<>();
            for(AbstractMap.SimpleEntry<K, V> entry : entries) { set.add(entry.getValue()); }
            return set;
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // Two entries with equal key and value are equal SimpleEntry objects and collapse into one
        // here; entryList keeps both.
        synchronized(lockObject) { return new HashSet<>(entries); }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List2<Entry<K, V>> entryList() {
        // A new list holding the same entry objects in stored order.
        synchronized(lockObject) { return new SmartList<>((Collection) entries); }
    }

    @Override
    public List2<K> keyList() {
        synchronized(lockObject) {
            List2<K> list = new SmartList<>();
            // Calls entryList while already holding the lock; Java monitors are reentrant, so the
            // nested synchronized block does not block.
            for(Entry<K, V> entry : entryList()) { list.add(entry.getKey()); }
            return list;
        }
    }

    @Override
    public Object getLockObject() { return lockObject; }
}
