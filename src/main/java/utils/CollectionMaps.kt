package utils

/** Adds value to the list kept under key, making the list when the key has none yet. */
fun <K, V> MutableMap<K, MutableList<V>>.putIntoCollection(key: K, value: V) {
    getOrPut(key) { ArrayList() }.add(value)
}

/** Removes value from the list kept under key, if there is one. */
fun <K, V> MutableMap<K, MutableList<V>>.removeFromCollection(key: K, value: V) {
    this[key]?.remove(value)
}
