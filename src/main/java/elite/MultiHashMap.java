/*
 * Keeps for each key an insertion-ordered set of values: put makes the set on first use and
 * ignores a value already in it, and clear drops every key.
 */
package elite;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A map from a key to a set of values. get on an unknown key gives an empty set, so callers can
 * iterate the result without a null check.
 */
public class MultiHashMap<K, V> {
	private final HashMap<K, Set<V>> map = new HashMap<K, Set<V>>();

	public Set<V> get(K key) {
		Set<V> values = map.get(key);
		if (values == null) {
			// The empty set is immutable; adding to it throws UnsupportedOperationException, so
			// new values must go through put.
			return Collections.emptySet();
		}
		// The live set is returned, so changes made through it show in the map.
		return values;
	}

	public void put(K key, V value) {
		Set<V> values = map.get(key);
		if (values == null) {
			values = new LinkedHashSet<V>();
			map.put(key, values);
		}
		values.add(value);
	}

	public void clear() {
		map.clear();
	}
}
