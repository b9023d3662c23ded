package atws.impact.search

import android.content.Context

/** Gives a search screen its contract search history, by the screen's search key. */
object SearchProvider {
    fun create(context: Context, searchKey: String?): ScreenerCriteriaStore = ScreenerCriteriaStore.getInstance(context, searchKey)
}
