package evrilio.common;

import java.util.Map;

/**
 * A map that keeps its entries in the order they were put.
 */
public interface OrderedMap<K, V> extends Map<K, V>
{
	/**
	 * Gets the entries of this map in their order.
	 *
	 * @return a new list of the entries
	 */
	public List2<Entry<K, V>> entryList();

	/**
	 * Gets the keys of this map in the order of their entries.
	 *
	 * @return a new list of the keys
	 */
	public List2<K> keyList();
}
