package atws.activity.quotes.simplified

import watchlist.QuotesPage

/**
 * The sort a simplified watchlist page is shown in, kept per page (SortDataCache) so that it
 * survives the page's view.
 */
object WatchlistSort {
    data class State(val type: SimplifiedWatchlistSubscriptionLogic.SortType, val ascending: Boolean)

    /** The page's sort, or null when it is shown in its own order. */
    fun load(quotePage: QuotesPage): State? =
        SortDataCache.getSortData(quotePage)?.let { State(it.sortType, it.isAscendingSort) }

    fun save(quotePage: QuotesPage, state: State?) {
        SortDataCache.setSortData(quotePage, state?.let { SortDataCache.SimplifiedWatchlistSortData(it.type, it.ascending) })
    }
}
