package watchlist

import org.json.JSONArray
import org.json.JSONObject
import utils.mapJsonObjects

/**
 * Represents the backend response containing a list of watchlists.
 */
data class WatchlistListResponse(
    val watchlists: List<Watchlist>
) {
    /**
     * Represents a watchlist.
     */
    data class Watchlist(
        val id: String,
        val name: String,
        val hash: Int
    ) {
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("id", id)
                put("name", name)
                put("hash", hash)
            }
        }

        companion object {
            /**
             * getString and getInt throw JSONException when a key is missing or cannot be
             * converted, so one bad entry fails the whole list parse.
             */
            fun parse(jsonObject: JSONObject): Watchlist {
                val id = jsonObject.getString("id")
                val name = jsonObject.getString("name")
                val hash = jsonObject.getInt("hash")
                return Watchlist(id, name, hash)
            }
        }
    }

    /**
     * Produces the same {"watchlists": [...]} shape that parse reads. This lets WatchlistStore
     * persist the list and parse it back.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        val jsonArray = JSONArray()
        for (watchlist in watchlists) {
            jsonArray.put(watchlist.toJson())
        }
        json.put("watchlists", jsonArray)
        return json
    }

    companion object {
        fun parse(jsonObject: JSONObject): WatchlistListResponse {
            val jsonArray = jsonObject.getJSONArray("watchlists")
            return WatchlistListResponse(
                jsonArray.mapJsonObjects { Watchlist.parse(it) }
            )
        }
    }
}
