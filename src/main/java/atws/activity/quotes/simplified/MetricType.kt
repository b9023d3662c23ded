package atws.activity.quotes.simplified

import atws.app.R
import columns.ColumnIds
import resources.ResourceStrings

/**
 * The figure that the simplified watchlist shows first in each row: its column header, the market
 * data field it needs and the sort that goes with it.
 */
enum class MetricType(private val headerId: Int) {
    PRICE(R.string.PRICE),
    CHANGE(R.string.CHANGE),
    CHANGE_PERCENT(R.string.CHANGE_PERCENT),
    MARKET_CAP(R.string.MARKET_CAP);

    val headerName: String
        get() = ResourceStrings.getString(headerId)

    fun correspondingMktDataFlag(): Int = when (this) {
        PRICE -> ColumnIds.LAST_PRICE
        CHANGE -> ColumnIds.CHANGE
        CHANGE_PERCENT -> ColumnIds.CHANGE_PERCENT
        MARKET_CAP -> ColumnIds.MARKET_CAP
    }

    fun correspondingSimplifiedWatchlistSortType(): SimplifiedWatchlistSubscriptionLogic.SortType = when (this) {
        PRICE -> SimplifiedWatchlistSubscriptionLogic.SortType.LAST_PRICE
        CHANGE -> SimplifiedWatchlistSubscriptionLogic.SortType.CHANGE_PRICE
        CHANGE_PERCENT -> SimplifiedWatchlistSubscriptionLogic.SortType.CHANGE_PERCENT
        MARKET_CAP -> SimplifiedWatchlistSubscriptionLogic.SortType.MARKET_CAPITALIZATION
    }
}
