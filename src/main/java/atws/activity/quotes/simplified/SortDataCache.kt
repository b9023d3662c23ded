/*
 * Keeps per-page sort settings in one process-wide in-memory map, keyed by pageNameOrId, so pages
 * with the same key share one entry.
 */
package atws.activity.quotes.simplified

import watchlist.QuotesPage

object SortDataCache {

    private var sortDataByPage: MutableMap<String, SimplifiedWatchlistSortData?> = mutableMapOf()

    fun getSortData(quotePage: QuotesPage): SimplifiedWatchlistSortData? = sortDataByPage[quotePage.pageNameOrId()]

    fun otaClear() = sortDataByPage.clear()

    /**
     * Null removes the entry instead of storing it, so getSortData returns null for both unset and
     * cleared pages.
     */
    fun setSortData(quotePage: QuotesPage, sortData: SimplifiedWatchlistSortData?) {
        val key = quotePage.pageNameOrId()
        if (sortData == null) {
            sortDataByPage.remove(key)
        } else {
            sortDataByPage[key] = sortData
        }
    }

    data class SimplifiedWatchlistSortData(
        var sortType: SimplifiedWatchlistSubscriptionLogic.SortType,
        var isAscendingSort: Boolean
    )
}
