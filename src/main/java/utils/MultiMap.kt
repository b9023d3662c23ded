package utils

/** Puts code to value into the inner map under key, making the inner map when the key has none yet. */
fun MutableMap<String, MutableMap<String, String>>.addToMultiMap(key: String, code: String, value: String) {
    getOrPut(key) { LinkedHashMap() }[code] = value
}
