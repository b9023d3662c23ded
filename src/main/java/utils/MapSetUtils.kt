package utils

/**
 * A map of sets: values kept under a key, the key present only while its set holds a value.
 */
object MapSetUtils {
    /** Adds the value to the key's set, making the set when the key has none. */
    @JvmStatic
    fun <K, V> addToSet(map: MutableMap<K, MutableSet<V>>, key: K, value: V) {
        map.getOrPut(key) { mutableSetOf() }.add(value)
    }

    /** Removes the values of the key's set that match; the key goes once its set is empty. */
    @JvmStatic
    fun <K, V> removeFromSet(map: MutableMap<K, MutableSet<V>>, key: K, predicate: (V) -> Boolean) {
        val set = map[key] ?: return
        set.removeIf { predicate(it) }
        if (set.isEmpty()) {
            map.remove(key)
        }
    }
}
