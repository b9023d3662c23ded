/*
 * Keeps the watchlists as an in-memory list, loaded from PersistentState JSON at construction and
 * written back by save. updateFrom merges a fresh server list into it. Existing entries keep their
 * positions but take the new data, entries missing from the response are dropped, and new ones are
 * prepended in response order. Only removeById saves by itself, so callers of removeAllById and
 * updateFrom must call save to persist.
 */
package watchlist

import atws.shared.persistent.PersistentState
import org.json.JSONObject
import utils.associate
import utils.moveItem
import watchlist.WatchlistListResponse.Watchlist

class WatchlistStore(private val storage: PersistentState) {

    val watchlists = mutableListOf<Watchlist>().also {
        // A null stored string leaves the list empty; malformed JSON makes the constructor throw.
        val watchlistListString = storage.watchlistListJson
        if (watchlistListString != null) {
            val watchlistListResponse = WatchlistListResponse.parse(JSONObject(watchlistListString))
            it.addAll(watchlistListResponse.watchlists)
        }
    }

    /**
     * Moves the watchlist with the specified ID to the first position, if it exists, and saves the list.
     */
    fun removeById(watchlistId: String) {
        val index = watchlists.indexOfFirst { it.id == watchlistId }
        if (index == -1) return

        watchlists.moveItem(index, 0)
        save()
    }

    /**
     * Removes every watchlist with the specified ID.
     */
    fun removeAllById(watchlistId: String): Boolean = watchlists.removeIf { it.id == watchlistId }

    fun save() {
        storage.setWatchlistListJson(WatchlistListResponse(watchlists).toJson().toString())
    }

    fun updateFrom(watchlistListResponse: WatchlistListResponse) {
        val updatedWatchlistsMap = watchlists.associate { it.id to it }
        val watchlistsMapToRemove = updatedWatchlistsMap.toMutableMap()
        val watchlistsToAdd = mutableListOf<Watchlist>()
        for (watchlist in watchlistListResponse.watchlists) {
            if (!updatedWatchlistsMap.containsKey(watchlist.id)) {
                watchlistsToAdd.add(watchlist)
            } else {
                updatedWatchlistsMap[watchlist.id] = watchlist
            }
            watchlistsMapToRemove.remove(watchlist.id)
        }
        // Walking backwards means removeAt never shifts an index still to be visited.
        for (i in watchlists.lastIndex downTo 0) {
            val existingWatchlist = watchlists[i]
            if (watchlistsMapToRemove[existingWatchlist.id] != null) {
                watchlists.removeAt(i)
            } else {
                // The non-null assertion holds because the map was built from this same list, so
                // every existing id is a key.
                watchlists[i] = updatedWatchlistsMap[existingWatchlist.id]!!
            }
        }
        watchlists.addAll(0, watchlistsToAdd)
    }
}
