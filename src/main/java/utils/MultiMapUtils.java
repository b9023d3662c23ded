package utils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A map of keys to sets of values (who owns a clarification type, for instance). */
public final class MultiMapUtils {

    private MultiMapUtils() {
    }

    /** Adds the value under the key; the key's set is made on its first value. */
    public static <K, V> void put(Map<K, Set<V>> map, K key, V value) {
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    /** Removes the value from the key's set; the key goes when its last value goes. */
    public static <K, V> void remove(Map<K, Set<V>> map, K key, V value) {
        Set<V> values = map.get(key);
        if (values != null && values.remove(value) && values.isEmpty()) {
            map.remove(key);
        }
    }
}
