package atws.activity.quotes.simplified

import app.quotes.QuotesSubscription
import atws.activity.quotes.BaseQuotesFragment
import atws.shared.activity.base.BaseSubscription
import control.Record
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import viewport.DefaultViewPortDataHolder
import watchlist.QuotesPage

/**
 * The data side of the simplified watchlist: the quotes subscription of its pages, one
 * SimplifiedWatchlistSubscriptionLogic per page shown, and the screen settings the pages and the
 * toolbar follow (the metric shown, the edit icon).
 */
internal class SimplifiedWatchlistSubscription(
    key: BaseSubscription.SubscriptionKey,
    val screenType: SimplifiedWatchlistScreenType,
) : QuotesSubscription(key, screenType.id), SimplifiedWatchlistScreen {

    private val logics = LinkedHashMap<String, SimplifiedWatchlistSubscriptionLogic>()

    private val settings = MutableStateFlow(
        SimplifiedWatchlistContainerViewState(MetricType.PRICE, screenType.needsEditIconInToolbar())
    )

    val stateFlow: StateFlow<SimplifiedWatchlistContainerViewState> get() = settings

    /** The logic of the page, made the first time the page is shown and kept while it stays. */
    fun getLogicFor(page: QuotesPage): SimplifiedWatchlistSubscriptionLogic {
        val logic = logics.getOrPut(page.pageNameOrId()) {
            SimplifiedWatchlistSubscriptionLogic(page, DefaultViewPortDataHolder(), this, this, screenType).also {
                if (isActive) start(it)
            }
        }
        if (logic.quotePage !== page) {
            logic.setQuotePage(page)
        }
        return logic
    }

    /** The pages' rows follow their records' market data while the screen is subscribed. */
    override fun onResume() {
        super.onResume()
        logics.values.forEach { start(it) }
    }

    override fun unsubscribe() {
        logics.values.forEach {
            it.stopViewPortUpdates()
            it.stopObserving()
        }
        super.unsubscribe()
    }

    private fun start(logic: SimplifiedWatchlistSubscriptionLogic) {
        logic.startObserving()
        logic.startViewPortUpdates()
    }

    /** Shows the page of this title and opens the contract's details on the tab asked for. */
    fun selectContractInTab(conIdEx: String, selectedTabTitle: String) {
        val manager = model
        val index = manager.indexOfTitle(selectedTabTitle).takeIf { it >= 0 } ?: manager.currentIndex
        manager.setCurrentIndex(index)
        manager.getPageAt(index)?.let { getLogicFor(it).openContractDetailsTab(conIdEx, selectedTabTitle) }
    }

    override fun getAdapter(): StateFlow<SimplifiedWatchlistContainerViewState> = settings

    override fun getRowsProvider() = model

    override fun getTable(): SimplifiedWatchlistContainerViewState = settings.value

    /** A page's list was rebuilt: the edit icon shows while the current page can be edited. */
    override fun onUpdate() {
        val editable = model.page?.isEditable() == true
        settings.value = settings.value.copy(showEditIconInToolbar = screenType.needsEditIconInToolbar() && editable)
    }

    override fun onRefresh() {
        reloadAllRows()
    }

    /** A long-press popup item picked on a row of the page. */
    override fun showDetails(row: Record, title: String, marketPage: QuotesPage) {
        handleLongPressItem(row, title, screenType, marketPage)
    }

    override fun selectNextMetric() {
        val metrics = MetricType.values()
        settings.value = settings.value.copy(selectedMetric = metrics[(settings.value.selectedMetric.ordinal + 1) % metrics.size])
    }

    /** As a tap on the regular list's placeholder row: the search that adds a contract to the page. */
    override fun onAddInstrument() {
        (screen as? BaseQuotesFragment<*>)?.onPlaceholderClick()
    }
}
