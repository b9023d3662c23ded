package atws.impact.search

import android.content.Context
import android.content.SharedPreferences
import app.contract.ConidExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * The contract search history of one search screen (its search key; null for the default one):
 * the contracts picked from a search, the latest first, kept in the app's preferences.
 */
class ScreenerCriteriaStore private constructor(private val prefs: SharedPreferences) {

    /** One contract of the history: its symbol, its conid and exchange, and the exchange searched on. */
    data class Entry(val symbol: String, val conidEx: String, val exchange: String?)

    @Synchronized
    fun getResults(): List<Entry> {
        val array = JSONArray(prefs.getString(KEY_ENTRIES, "[]"))
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            Entry(o.getString("symbol"), o.getString("conidEx"), if (o.has("exchange")) o.getString("exchange") else null)
        }
    }

    /** The contract goes to the top; an earlier entry of the same contract is dropped. */
    @Synchronized
    fun add(symbol: String, conidEx: ConidExchange, exchange: String?) {
        val encoded = conidEx.encoded()
        val entries = listOf(Entry(symbol, encoded, exchange)) + getResults().filter { it.conidEx != encoded }
        val array = JSONArray()
        entries.forEach { e ->
            array.put(JSONObject().put("symbol", e.symbol).put("conidEx", e.conidEx).apply { e.exchange?.let { put("exchange", it) } })
        }
        prefs.edit().putString(KEY_ENTRIES, array.toString()).apply()
    }

    @Synchronized
    fun clear() {
        prefs.edit().remove(KEY_ENTRIES).apply()
    }

    companion object {
        private const val KEY_ENTRIES = "entries"

        fun getInstance(context: Context, searchKey: String?): ScreenerCriteriaStore =
            ScreenerCriteriaStore(context.getSharedPreferences("atws.impact.search.history." + (searchKey ?: "default"), Context.MODE_PRIVATE))
    }
}
