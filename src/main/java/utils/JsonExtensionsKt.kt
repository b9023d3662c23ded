/*
 * Provides small collection and org.json helpers: an insertion-ordered associate, in-place list
 * moves, reverse iteration, JSONObject getters that return null instead of throwing, array-to-list
 * mapping, and a comparator that puts items without a sort value last.
 */
@file:JvmName("JsonExtensionsKt")

package utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * associateTo fills a LinkedHashMap, so entries keep the order of the source; a repeated key keeps
 * its first position but takes the last value.
 */
fun <T, K, V> Iterable<T>.associate(transform: (T) -> Pair<K, V>): MutableMap<K, V> =
    associateTo(LinkedHashMap(), transform)

/** Takes the item at from out of the list and puts it at to. */
fun <T> MutableList<T>.moveItem(from: Int, to: Int) {
    // removeAt shifts the later items down first, so to is an index into the shortened list:
    // moving 0 to 2 in [a,b,c] gives [b,c] and then [b,c,a].
    add(to, removeAt(from))
}

/**
 * A JSONException from a missing key or a value that can't be read as a boolean gives null.
 */
fun JSONObject.getBooleanOrNull(key: String): Boolean? =
    try {
        getBoolean(key)
    } catch (_: JSONException) {
        null
    }

fun JSONObject.getDoubleOrNull(key: String): Double? =
    try {
        getDouble(key)
    } catch (_: JSONException) {
        null
    }

fun JSONObject.getIntOrNull(key: String): Int? =
    try {
        getInt(key)
    } catch (_: JSONException) {
        null
    }

fun <T> JSONArray.mapJsonObjects(
    reversed: Boolean = false,
    transform: (JSONObject) -> T
): List<T> = buildList(length()) {
    for (i in if (reversed) length() - 1 downTo 0 else 0 until length()) {
        // getJSONObject throws if an element is not an object; that exception is not caught, so
        // the whole mapping fails.
        add(transform(getJSONObject(i)))
    }
}

inline fun <T> List<T>.forEachReversed(action: (T) -> Unit) {
    for (index in size - 1 downTo 0) {
        action(this[index])
    }
}

fun JSONObject.getStringOrNull(key: String): String? =
    try {
        getString(key)
    } catch (_: JSONException) {
        null
    }

/**
 * Items without a sort value go last; items whose sort values differ are ordered by [comparator].
 */
fun <T : Any> comparingBySortValue(
    comparator: Comparator<T>,
    sortValueFor: (T) -> Comparable<*>?
): Comparator<T> = Comparator { first, second ->
    val firstValue = sortValueFor(first)
    val secondValue = sortValueFor(second)
    when {
        // Identity is checked first, so two null sort values compare as equal. Equal but distinct
        // non-null values fall through to comparator, which compares the items themselves rather
        // than their sort values.
        firstValue === secondValue -> 0
        // A missing first value sorts after a present one, and a missing second value sorts
        // before.
        firstValue == null -> 1
        secondValue == null -> -1
        else -> comparator.compare(first, second)
    }
}
