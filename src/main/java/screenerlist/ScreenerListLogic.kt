package screenerlist

import atws.activity.screenersv2.list.subscriptionlogic.Filter
import atws.activity.screenersv2.list.subscriptionlogic.FromPredefinedMetadataParams
import atws.activity.screenersv2.list.subscriptionlogic.ScreenerListSubscriptionLogic
import selvetro.ScreenerCategories.ScreenerDataContainer.ScannerData
import viewport.ViewPortDataHolder

/**
 * The runs of one screener category: one list logic a scanner of it (by its selector), made when
 * the scanner is first selected; the selected one is active. A filter the user set (an industry)
 * applies to the runs that follow; the category's industry filter code is industryGroup.
 */
class ScreenerListLogic(
    private val scanners: List<ScannerData>,
    private val industryGroup: String?,
    private val itemsSource: ScreenerListSubscriptionLogic.ItemsSource,
    private val viewPortDataHolder: ViewPortDataHolder,
    private val listener: ScreenerListSubscriptionLogic.Listener,
    private var selectedId: String
) {
    private val logics = mutableMapOf<String, ScreenerListSubscriptionLogic>()
    private var userFilter: Filter? = null
    private var started = false

    /** The selected scanner's list logic. */
    fun subscriptionLogic(): ScreenerListSubscriptionLogic =
        logics.getOrPut(selectedId) {
            ScreenerListSubscriptionLogic(FromPredefinedMetadataParams(itemsSource, viewPortDataHolder, currentQuery())).also {
                it.listener = listener
                it.userFilter = userFilter
            }
        }

    /** The selected scanner. */
    fun currentQuery(): ScannerData = scanners.firstOrNull { it.name().firstOrNull()?.name() == selectedId } ?: scanners.first()

    /** The filters of the runs: the scanner's own, then the user's. */
    fun filters(): List<Filter> = currentQuery().filters().map { Filter(it.code(), it.value()) } + listOfNotNull(userFilter)

    /** Runs the selected scanner, its rows following their market data. */
    fun start() {
        started = true
        subscriptionLogic().startMarketData()
        subscriptionLogic().activate()
    }

    fun selectScreener(id: String) {
        subscriptionLogic().deactivate()
        subscriptionLogic().stopMarketData()
        selectedId = id
        if (started) {
            subscriptionLogic().startMarketData()
            subscriptionLogic().activate()
        }
    }

    fun setFilter(filter: Filter) {
        userFilter = filter
        logics.values.forEach { it.userFilter = filter }
    }

    fun reload() {
        subscriptionLogic().refreshSnapshot()
    }
}
