package atws.activity.brivinex

import atws.activity.portfolio.PortfolioBaseSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.quotes.QuotePageType
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.persistent.UserPersistentStorage
import atws.shared.persistent.WatchlistItem
import control.ControlRegistry
import control.Record

/**
 * The launchpad's quotes section: the records of the watchlist chosen in
 * BriviNexWatchlistSelectBottomSheet (its id is kept in the user's storage; the first watchlist
 * before any choice), at most the limit of them. The records are followed as the portfolio base
 * follows its records (the fragment, an OcaView, hears each update); a new choice reloads them.
 */
class BriviNexQuotesSubscription(key: BaseSubscription.SubscriptionKey) : PortfolioBaseSubscription(key) {
    private var maxQuotes = DEFAULT_LIMIT
    private var loadedId: String? = null

    fun setLimit(limit: Int = DEFAULT_LIMIT) {
        maxQuotes = limit
    }

    fun getLimit() = maxQuotes

    /** The chosen watchlist's name; null when the user has no watchlist (the section hides). */
    fun getTitle(): String? = selectedWatchlist()?.name

    fun getQuotes(): List<Record> = getRecords().take(maxQuotes)

    override fun loadRecordsFromStore(): MutableList<Record> {
        val watchlist = selectedWatchlist()
        loadedId = watchlist?.id
        val out = ArrayList<Record>()
        watchlist?.contracts?.forEach { contract ->
            ControlRegistry.getInstance().getRecord(contract)?.let { out.add(it) }
        }
        return out
    }

    /** Another watchlist was chosen since the records were loaded: they are loaded again. */
    override fun refreshView() {
        if (selectedWatchlist()?.id != loadedId) {
            scheduleReload()
        }
    }

    private fun selectedWatchlist(): WatchlistItem? {
        val watchlists = WatchlistToCcpStorageMgr.getPagesFromLocalStorage(QuotePageType.WATCHLIST)
        val selected = UserPersistentStorage.getStorageApi()?.getTradeLaunchpadWatchlist()
        return watchlists.firstOrNull { it.id == selected } ?: watchlists.firstOrNull()
    }

    companion object {
        const val DEFAULT_LIMIT = 10
    }
}
