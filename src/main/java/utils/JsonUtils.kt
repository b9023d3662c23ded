package utils

import org.json.JSONArray
import org.json.JSONObject

/** Reading JSON: a text into an object of a class, and the objects of an array one by one. */
object JsonUtils {
    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T? = ViewInflater.fromJson(json, type)

    @JvmStatic
    fun jsonIterator(array: JSONArray): Iterable<JSONObject> = Iterable {
        (0 until array.length()).map { array.getJSONObject(it) }.iterator()
    }
}
