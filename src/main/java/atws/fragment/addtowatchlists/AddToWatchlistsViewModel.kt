/*
 * Backs the add-to-watchlists screen. On construction and on each addQuotes call, it builds one
 * selectable row per editable watchlist page and publishes the rows through quotesFlow. Each row
 * shows whether the pending contracts are all, none or partly in the page, and whether they fit
 * under the page quote limit. Saving pushes the selected and unselected pages to cloud storage,
 * then adds or removes the pending contracts on the main thread and emits a feedback event.
 * Creating a page by name validates the name, creates the page, adds the contracts and emits
 * feedback, and errors go to snackBarFlow.
 */
package atws.fragment.addtowatchlists

import atws.app.R
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.quotes.QuotePageType
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.persistent.WatchlistItem
import atws.shared.ui.SelectableItem
import atws.shared.util.BaseUIUtil
import app.contract.Contract
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import matching.ContractMatcher
import app.attrs.SubscriptionManager
import watchlist.QuotesPage
import resources.ResourceStrings
import utils.ResultCallback

class AddToWatchlistsViewModel(
    key: BaseSubscription.SubscriptionKey,
    quotes: List<String>?,
    createNewWatchlistSelected: Boolean,
    private val excludedWatchlistId: String?,
    private val showErrors: Boolean,
    val isCreateEnabled: Boolean,
    val isEditable: Boolean,
    val isSaveEnabled: Boolean,
    val isRemoveEnabled: Boolean,
) : ActionHelper(key) {

    /**
     * Maps a row's local id back to its page. Entries are only ever added, so ids from earlier
     * builds stay resolvable.
     */
    private val pagesByLocalId = mutableMapOf<String, WatchlistItem>()

    private val _quotesState = MutableStateFlow<List<SelectableItem>>(emptyList())
    val quotesFlow: StateFlow<List<SelectableItem>> = _quotesState

    /**
     * One buffered slot lets tryEmit succeed from non-suspending callbacks while a collector is
     * busy. With no collector the event is simply lost.
     */
    private val _snackBarEvents = MutableSharedFlow<SnackBarModel>(extraBufferCapacity = 1)
    val snackBarFlow: SharedFlow<SnackBarModel> = _snackBarEvents

    private val _feedbackEvents = MutableSharedFlow<WatchlistUpdateFeedbackModel>(extraBufferCapacity = 1)
    val feedbackFlow: SharedFlow<WatchlistUpdateFeedbackModel> = _feedbackEvents

    private val _selectedTabState =
        MutableStateFlow(if (createNewWatchlistSelected) SelectedTab.NEW_WATCHLIST else SelectedTab.EXISTING_WATCHLIST)
    val selectedTabFlow: StateFlow<SelectedTab> = _selectedTabState

    private val quotesToAdd = ArrayList<Contract>()

    init {
        // Each string becomes a Contract. A null list still builds the rows, with no pending
        // contracts.
        addQuotes(quotes?.map { Contract(it) }.orEmpty())
    }

    public override fun onSubscribe() {}

    public override fun onUnsubscribe() {}

    data class SnackBarModel(val isSuccess: Boolean, val text: String)

    data class WatchlistUpdateFeedbackModel(
        val addedCnt: Int,
        val removedCnt: Int,
        val lastUpdatedWatchlistTitle: String,
        val updatedWatchlistIdList: List<String>,
        val isNewWatchlist: Boolean
    )

    fun getPageByLocalId(localId: String) = pagesByLocalId[localId]

    fun getQuotesToAdd() = quotesToAdd

    fun addQuotes(newQuotes: List<Contract>) {
        // Contracts accumulate across calls and duplicates are kept, so each one counts separately
        // in the page checks.
        quotesToAdd.addAll(newQuotes)
        val pageItems = buildPageItems()
        pagesByLocalId.putAll(pageItems.entries.map { it.key.localId to it.value })
        updateQuotes(pageItems.keys.toList())
    }

    private fun buildPageItems(): Map<SelectableItem, WatchlistItem> {
        // index advances only for pages with no localId, giving them synthetic ids ATWVM0, ATWVM1
        // and so on in page order. Each build restarts it, so a page keeps the same synthetic id
        // while the page order is unchanged.
        var index = 0
        val allPages = ContractMatcher.settings().quotePages()
            .filter { it.pageType() == QuotePageType.WATCHLIST && !it.isReadOnly() && it.pageIdOrName() != excludedWatchlistId }
        val items = mutableMapOf<SelectableItem, WatchlistItem>()
        allPages.forEach {
            val localId = it.localId().let { id ->
                if (id.isNullOrEmpty()) {
                    "ATWVM${index++}"
                } else {
                    id
                }
            }
            // Check state: 0 - no quote in the watchlist, 1 - all quotes in it, 2 - only some of them
            val item = if (quotesToAdd.size == 1) {
                val isQuoteInWatchlist = ContractMatcher.containsQuote(quotesToAdd.first(), it.quotes())
                val isEnabled = it.quotes().size < QuotesPage.MAX_QUOTES_COUNT || isQuoteInWatchlist
                SelectableItem(
                    localId,
                    it.pageName(),
                    isEnabled,
                    if (isQuoteInWatchlist) 1 else 0,
                ) to it
            } else {

                val watchlistQuotes = it.quotes()
                val newQuotes = quotesToAdd.count { qq -> !ContractMatcher.containsQuote(qq, watchlistQuotes) }
                // Only contracts not already in the page count toward the limit. For example, if
                // the limit were 100, a page holding 98 with 3 pending contracts, 1 of them
                // already present, gives 98 + 2 = 100 and stays enabled.
                val isEnabled = watchlistQuotes.size + newQuotes <= QuotesPage.MAX_QUOTES_COUNT
                SelectableItem(
                    localId,
                    it.pageName(),
                    isEnabled,
                    when (newQuotes) {
                        // This branch is tested first, so with no pending contracts newQuotes and
                        // size are both 0 and the state is 0, not 1.
                        quotesToAdd.size -> 0
                        0 -> 1
                        else -> 2
                    },
                ) to it
            }
            items[item.first] = item.second
        }
        return items
    }

    fun setSelectedTab(selectedTab: SelectedTab) {
        _selectedTabState.value = selectedTab
    }

    fun saveWatchlists(
        selectedWatchlists: List<WatchlistItem>,
        unselectedWatchlists: List<WatchlistItem>
    ) {
        // Both lists go to storage together, and the callback then applies the adds and removes
        // locally.
        val updatedPages = selectedWatchlists + unselectedWatchlists
        WatchlistToCcpStorageMgr.updateWatchlists(updatedPages) {
            postUpdateFeedback(selectedWatchlists, unselectedWatchlists)
        }
    }

    fun addToWatchlistByName(watchlistName: String?) {
        // A validation error is reported through the snackbar, and nothing is created.
        AddToWatchlistsUtils.validateWatchlistName(watchlistName)?.let { error ->
            _snackBarEvents.tryEmit(SnackBarModel(false, error))
            return
        }

        WatchlistToCcpStorageMgr.createWatchlist(watchlistName, object : ResultCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // A page built from the name is resolved to the stored one. If it does not
                // resolve, no contracts are added and no feedback is sent, though pages may still
                // reload.
                val quotesPage = QuotesPage(watchlistName, false, ContractMatcher.DEFAULT_PAGE_CONFIG)
                val watchlistPage = ContractMatcher.resolvePage(
                    WatchlistItem(
                        quotesPage
                    )
                )
                if (watchlistPage != null) {
                    ContractMatcher.addQuotes(watchlistPage, quotesToAdd)
                    _feedbackEvents.tryEmit(
                        WatchlistUpdateFeedbackModel(
                            quotesToAdd.size,
                            0,
                            watchlistName!!,
                            listOf(watchlistPage.pageIdOrName()),
                            true
                        )
                    )
                }

                // Pages are reloaded only when a watchlist subscription is current.
                val baseSubscription =
                    SubscriptionManager.getCurrentWatchlistSubscription() ?: return
                baseSubscription.reloadPagesWith(false)
            }

            // Any failure is reported with the duplicate-name message.
            override fun onFail(reason: String) {
                _snackBarEvents.tryEmit(
                    SnackBarModel(
                        false,
                        ResourceStrings.getString(R.string.TITLE_DUPLICATE_FOUND)
                    )
                )
            }
        }, showErrors)
    }

    fun updateQuotes(quotes: List<SelectableItem>) {
        _quotesState.value = quotes
        // With no eligible pages, the view is switched to the new-watchlist tab.
        if (quotes.isEmpty()) {
            _selectedTabState.value = SelectedTab.NEW_WATCHLIST
        }
    }

    private fun postUpdateFeedback(
        selectedWatchlists: List<WatchlistItem>,
        unselectedWatchlists: List<WatchlistItem>
    ) = BaseUIUtil.runOnMainThread {
        computeUpdateFeedback(selectedWatchlists, unselectedWatchlists)
    }

    private fun computeUpdateFeedback(
        selectedWatchlists: List<WatchlistItem>,
        unselectedWatchlists: List<WatchlistItem>
    ) {
        var addedCount = 0
        var removedCount = 0
        var updatedWatchlistName = ""
        val updatedWatchlistIdList = mutableListOf<String>()
        selectedWatchlists.forEach {
            val contract = ContractMatcher.resolvePage(it) ?: return@forEach
            // A result of -1 means the page was not changed. addedCount counts pages, not
            // contracts. For example, with 3 selected pages where one does not resolve and one
            // returns -1, addedCount is 1.
            if (ContractMatcher.addQuotes(contract, quotesToAdd) != -1) {
                updatedWatchlistName = contract.pageName()
                updatedWatchlistIdList += contract.pageIdOrName()
                addedCount++
            }
        }
        unselectedWatchlists.forEach {
            val contract = ContractMatcher.resolvePage(it) ?: return@forEach
            if (ContractMatcher.removeQuotes(contract, quotesToAdd) != -1) {
                // Removals run after additions, so the reported name is the last page changed, and
                // a removal wins over an addition.
                updatedWatchlistName = it.pageName()
                updatedWatchlistIdList += contract.pageIdOrName()
                removedCount++
            }
        }
        _feedbackEvents.tryEmit(
            WatchlistUpdateFeedbackModel(
                addedCount,
                removedCount,
                updatedWatchlistName,
                updatedWatchlistIdList,
                false
            )
        )
    }
}
