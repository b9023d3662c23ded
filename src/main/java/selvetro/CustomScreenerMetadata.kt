package selvetro

import org.json.JSONArray
import org.json.JSONObject

/**
 * What a custom screener may be built from (ScreenerManager's "customMetadata" answer:
 * {"entries": [{"key", "locations": [{"code", "name", "subLocations": [..]}]}]}): for each key (an
 * asset class a screener's selector names) the locations it can look in.
 */
class CustomScreenerMetadata(private val entries: Map<String, Entry>) {

    /** The metadata of the key; the server gave one for every key a screener offers. */
    fun entryFor(key: String): Entry = requireNotNull(entries[key]) { "No screener metadata for $key" }

    /** One key's metadata: its location tree. */
    class Entry(private val locations: List<ScreenerFilterGroups.FilterGroupRef>) {
        fun locations(): List<ScreenerFilterGroups.FilterGroupRef> = locations
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): CustomScreenerMetadata {
            val entries = LinkedHashMap<String, Entry>()
            val array = json.optJSONArray("entries")
            for (i in 0 until (array?.length() ?: 0)) {
                val entry = array!!.optJSONObject(i) ?: continue
                entries[entry.optString("key")] = Entry(readLocations(entry.optJSONArray("locations")))
            }
            return CustomScreenerMetadata(entries)
        }

        private fun readLocations(array: JSONArray?): List<ScreenerFilterGroups.FilterGroupRef> =
            (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }.map {
                val code = it.optString("code")
                ScreenerFilterGroups.FilterGroupRef(code, it.optString("name", code), readLocations(it.optJSONArray("subLocations")))
            }
    }
}
