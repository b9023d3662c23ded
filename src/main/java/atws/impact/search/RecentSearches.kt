package atws.impact.search

import android.app.Activity
import app.contract.ConidExchange

/** Records a contract picked from a search in the default search history. */
object RecentSearches {
    fun add(activity: Activity, symbol: String, conidEx: ConidExchange, exchange: String?) {
        ScreenerCriteriaStore.getInstance(activity.applicationContext, null).add(symbol, conidEx, exchange)
    }
}
