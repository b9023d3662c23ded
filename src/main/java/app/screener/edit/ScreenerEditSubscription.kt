/*
 * Drives the edit screen for one saved screener. It loads the screener's details, then its
 * predefined factors, then a ScreenerListSubscriptionLogic whose callbacks are copied into a
 * single ScreenerEditUiState flow. Details and factors come from ScreenerManager, using cached
 * values when found and otherwise requesting them; every async callback moves to the UI thread
 * before it touches state. Save, delete and rename reuse the cached details and report progress
 * through RequestStateHolder prompts, and the UI clears one-shot prompts and events after handling
 * them. Subscribe and unsubscribe start and stop market data on whatever list logic exists at that
 * moment.
 */
package app.screener.edit

import atws.activity.screenersv2.criteria.SavedFilterState
import atws.activity.screenersv2.list.ScreenerListAdapter
import atws.activity.screenersv2.list.subscriptionlogic.Filter
import atws.activity.screenersv2.list.subscriptionlogic.FromSavedScreenerDetailsParams
import atws.activity.screenersv2.list.subscriptionlogic.ScreenerListSubscriptionLogic
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import modifyscreener.ImpactParams
import screenercriteria.InitialSelectionParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import listevents.ListLoadedEvent
import listevents.ScreenerAddToWatchlistInfo
import resources.ResourceStrings
import selvetro.model.SavedScreenerDetailsResponse
import screenerapi.ScreenerDeleteRequest
import screenerapi.ScreenerDeleteResponse
import screenerapi.ScreenerDetailsRequest
import screenerapi.ScreenerUpdateRequest
import screenerapi.ScreenerUpdateResponse
import selvetro.PredefinedFactors
import selvetro.ScreenerManager
import viewport.ViewPortDataHolder
import viewport.DefaultViewPortDataHolder
import utils.RequestState
import utils.ResultCallback
import utils.addToMultiMap
import app.webdata.SelectorRequest
import factorinfo.FactorInfo

/**
 * Serves as its own items source, list listener and row listener, so the list logic it builds
 * calls back into this object. The constructor name only seeds the UI state until the details
 * arrive.
 */
class ScreenerEditSubscription(
    key: BaseSubscription.SubscriptionKey,
    private val savedScreenerId: String,
    savedScreenerName: String
) : ActionHelper(key), ScreenerListSubscriptionLogic.ItemsSource, ViewPortDataHolder by DefaultViewPortDataHolder(),
    ScreenerListSubscriptionLogic.Listener, ScreenerListAdapter.ScreenerRowListener {

    /**
     * Single source of screen state. Each update replaces the value with a copy so StateFlow
     * collectors see a new emission; the clear functions below are the exception. It starts
     * Queued, with empty lists and one pinned column.
     */
    private val uiState = MutableStateFlow(
        ScreenerEditUiState(
            name = savedScreenerName,
            loadState = RequestState.Queued,
            items = emptyList(),
            extraItems = emptyList(),
            snapshot = null,
            statusMessage = null,
            lastUpdateTime = null,
            hasNoRows = false,
            isAutoRefreshEnabled = false,
            pinnedColumnCount = 1,
            primaryMessage = null,
            listLoadedEvent = null,
            errorMessage = null,
            editPrompt = null,
            criteriaPrompt = null,
            filterPrompt = null,
            itemsPrompt = null,
            selectionPrompt = null
        )
    )
    val readOnlyUiState: StateFlow<ScreenerEditUiState> = uiState
    /**
     * Null until details arrive, then set from ScreenerListSubscriptionLogic.isSupported; only a
     * true value goes on to factor loading.
     */
    var isPredefined: Boolean? = null
        private set
    /**
     * Null before the first successful load and after a reload that misses the cache. It is
     * created by ensureSubscriptionLogic and reused while it stays non-null.
     */
    private var subscriptionLogic: ScreenerListSubscriptionLogic? = null
    /**
     * Set only through updateLoadState, which only deleteScreener drives, and kept apart from
     * uiState.loadState, which tracks list loading. Both saveScreener and deleteScreener refuse to
     * start while it is Ongoing.
     */
    private var loadState = RequestState.Queued
    /**
     * Progress of updateScreener; while it is Ongoing, both another save and a delete are refused.
     */
    private var saveState = RequestState.Queued
    /**
     * Built once per load from details and factors and read by showCriteriaSelection. A rename
     * clears it so the next load rebuilds it.
     */
    private var initialCriteria: ModifyScreenerInitialCriteriaData? = null

    init {
        // Loading starts at construction, before any subscribe. Market data is started later,
        // either in ensureSubscriptionLogic if already subscribed or in onSubscribe.
        loadScreener()
    }

    override fun onSubscribe() {
        subscriptionLogic?.startMarketData()
    }

    override fun onUnsubscribe() {
        subscriptionLogic?.stopMarketData()
    }

    fun isAutoRefreshEnabled() = false

    override fun onRowClicked(rowId: String) {
        // Ids the logic has no record for are ignored; otherwise the add-to-watchlist info becomes
        // primaryMessage for the UI to show and then clear.
        val record = subscriptionLogic?.getRecord(rowId) ?: return
        uiState.value = uiState.value.copy(
            primaryMessage = ScreenerAddToWatchlistInfo(record, ActionHelper.DialogOptions())
        )
    }

    override fun onRowUpdated() {
        // Refreshes only the row list and leaves headers, widths and status as they were.
        uiState.value = uiState.value.copy(
            items = subscriptionLogic?.rowsWithFooter ?: emptyList(),
        )
    }

    override fun onStateChanged() {
        val logic = subscriptionLogic ?: return
        // Mirrors the logic's request state into uiState. Only Finished copies the table content,
        // and it creates a new ListLoadedEvent each time so the UI can react once per completed
        // load. Any other state changes nothing.
        when (logic.requestState) {
            RequestState.Ongoing -> {
                uiState.value = uiState.value.copy(loadState = RequestState.Ongoing)
            }

            RequestState.Finished -> {
                uiState.value = uiState.value.copy(
                    loadState = RequestState.Finished,
                    items = logic.rowsWithFooter,
                    extraItems = logic.createHeaderCells(),
                    snapshot = logic.columnWidthData,
                    statusMessage = logic.statusMessage,
                    lastUpdateTime = logic.lastUpdateTime,
                    hasNoRows = logic.hasNoRows,
                    pinnedColumnCount = logic.pinnedColumnCount,
                    listLoadedEvent = ListLoadedEvent(),
                )
            }

            RequestState.Failed -> {
                uiState.value = uiState.value.copy(loadState = RequestState.Failed)
            }

            else -> {}
        }
    }

    override fun onItemClicked(id: String) {
        // A CriteriaFlow selection prompt is emitted only when sortByColumn reports true.
        if (subscriptionLogic?.sortByColumn(id) == true) {
            uiState.value = uiState.value.copy(selectionPrompt = CriteriaFlow())
        }
    }

    private fun loadScreener() {
        // Re-entry guard: while a list load is Ongoing in uiState, further calls do nothing, so
        // repeated reloads issue one request.
        if (uiState.value.loadState == RequestState.Ongoing) {
            return
        }
        uiState.value = uiState.value.copy(loadState = RequestState.Ongoing)

        val navCached = ScreenerManager.getInstance().findScreenerDetails(savedScreenerId)
        // A cache hit is handled synchronously on the calling thread, with no callback hop.
        if (navCached != null) {
            onScreenerDetailsLoaded(navCached)
        } else {
            // With no cached details, the old logic is stopped and dropped, so ensureSubscriptionLogic
            // builds a new one. A cache hit keeps the existing logic and only refreshes its snapshot.
            subscriptionLogic?.stopMarketData()
            subscriptionLogic?.listener = null
            subscriptionLogic = null
            ScreenerManager.getInstance().loadScreenerDetails(
                ScreenerDetailsRequest(savedScreenerId),
                object : ResultCallback<SavedScreenerDetailsResponse> {
                    override fun onFailure(message: String?) {
                        BaseUIUtil.onUiThread {
                            // The logic stays null and the screen shows Failed, so reloadScreener
                            // can retry from scratch.
                            uiState.value = uiState.value.copy(loadState = RequestState.Failed)
                        }
                    }

                    override fun onSuccess(result: SavedScreenerDetailsResponse) {
                        BaseUIUtil.onUiThread {
                            onScreenerDetailsLoaded(result)
                        }
                    }
                }
            )
        }
    }

    private fun onScreenerDetailsLoaded(details: SavedScreenerDetailsResponse) {
        // Records whether the screener is supported and adopts the server-side name before
        // deciding whether to continue.
        this.isPredefined = ScreenerListSubscriptionLogic.isSupported(details)
        uiState.value = uiState.value.copy(name = details.name())
        // Only predefined selvetro load rows; any other screener ends in Failed.
        if (isPredefined == true) {
            val screenerManager = ScreenerManager.getInstance()
            val onFactorsLoaded: (PredefinedFactors) -> Unit = { predefinedFactors ->
                onPredefinedFactorsLoaded(details, predefinedFactors)
            }
            // Factors are keyed by the screener's selector. A cached set is used at once;
            // otherwise it is requested, and a failure marks the load Failed.
            val selectorRequest = SelectorRequest(details.selector())
            screenerManager.findPredefinedFactors(selectorRequest)?.let { predefinedFactors ->
                onFactorsLoaded(predefinedFactors)
            } ?: run {
                screenerManager.requestSelector(selectorRequest, object : ResultCallback<PredefinedFactors> {
                    override fun onFailure(message: String?) {
                        BaseUIUtil.onUiThread {
                            uiState.value = uiState.value.copy(loadState = RequestState.Failed)
                        }
                    }

                    override fun onSuccess(result: PredefinedFactors) {
                        BaseUIUtil.onUiThread {
                            onFactorsLoaded(result)
                        }
                    }
                })
            }
        } else {
            uiState.value = uiState.value.copy(loadState = RequestState.Failed)
        }
    }

    /**
     * Shared by the cached and the requested factor paths, so criteria, auto-refresh and the list
     * logic are set up the same way on both.
     */
    private fun onPredefinedFactorsLoaded(details: SavedScreenerDetailsResponse, predefinedFactors: PredefinedFactors) {
        buildInitialCriteria(predefinedFactors, details)
        uiState.value = uiState.value.copy(isAutoRefreshEnabled = true)
        ensureSubscriptionLogic(details)
    }

    private fun ensureSubscriptionLogic(details: SavedScreenerDetailsResponse) {
        // On a reload that hit the details cache, the existing logic only refreshes its snapshot
        // and no second instance is built.
        if (subscriptionLogic != null) {
            subscriptionLogic?.refreshSnapshot()
            return
        }
        val logic = ScreenerListSubscriptionLogic(
            FromSavedScreenerDetailsParams(this, this, details),
        )
        subscriptionLogic = logic
        // Market data starts here only if the subscription is already active; otherwise
        // onSubscribe starts it later.
        if (isSubscribed()) {
            logic.startMarketData()
        }
        // The listener is attached before activate, so callbacks fired from activate reach
        // onStateChanged.
        logic.listener = this
        logic.activate()
    }

    override fun getItems(): List<FactorInfo> {
        // No factor items are supplied to the list logic; it always gets an empty list.
        return emptyList()
    }

    fun showCriteriaSelection() {
        // Requires the details to still be cached, otherwise does nothing. Before initialCriteria
        // is built, empty selection items and empty filters are passed.
        ScreenerManager.getInstance().findScreenerDetails(savedScreenerId) ?: return
        uiState.value = uiState.value.copy(
            editPrompt = ParamsHolder(
                ImpactParams(
                    savedScreenerId,
                    initialCriteria?.screenerCriteriaInitialSelectionItems.orEmpty().let { InitialSelectionParams(it) },
                    initialCriteria?.nonDisplayAbleInitialFilters.orEmpty(),
                )
            )
        )
    }

    fun saveScreener() {
        // Proceeds only when the logic exists, it has a last-update value to send as the direction
        // id, the details are cached, and neither a delete nor a previous save is in progress. Any
        // missing piece returns silently.
        val logic = subscriptionLogic ?: return
        val directionId = logic.getRequestStateFinishedLastUpdate() ?: return
        val screener = ScreenerManager.getInstance().findScreenerDetails(savedScreenerId) ?: return
        if (loadState == RequestState.Ongoing ||
            saveState == RequestState.Ongoing
        ) return
        updateSaveState(RequestState.Ongoing)
        // The request resends the cached name, selector, description, filters and factors
        // unchanged; only the direction id comes from the list logic.
        ScreenerManager.getInstance().updateScreener(
            ScreenerUpdateRequest(
                savedScreenerId,
                screener.name(),
                screener.selector(),
                screener.description(),
                directionId,
                screener.filters(),
                screener.factors(),
            ),
            object : ResultCallback<ScreenerUpdateResponse> {
                override fun onFailure(message: String?) {
                    BaseUIUtil.onUiThread { updateSaveState(RequestState.Failed) }
                }

                override fun onSuccess(result: ScreenerUpdateResponse) {
                    BaseUIUtil.onUiThread {
                        updateSaveState(RequestState.Finished)
                        // Passes the unchanged name, so success still clears the criteria, shows
                        // the message and reloads through onScreenerRenamed.
                        onScreenerRenamed(screener.name())
                    }
                }
            }
        )
    }

    private fun updateLoadState(state: RequestState) {
        loadState = state
        // Delete progress is published to the UI through criteriaPrompt.
        uiState.value = uiState.value.copy(criteriaPrompt = RequestStateHolder(state))
    }

    private fun updateSaveState(state: RequestState) {
        saveState = state
        // Save progress is published to the UI through filterPrompt.
        uiState.value = uiState.value.copy(filterPrompt = RequestStateHolder(saveState))
    }

    fun reloadScreener() {
        loadScreener()
    }

    // One-shot fields are reset in place on the current state; no new state is emitted.
    fun clearCriteriaPrompt() {
        uiState.value.criteriaPrompt = null
    }

    fun clearEditPrompt() {
        uiState.value.editPrompt = null
    }

    fun clearSelectionPrompt() {
        uiState.value.selectionPrompt = null
    }

    fun clearInfoMessage() {
        uiState.value.primaryMessage = null
    }

    fun clearListLoadedEvent() {
        uiState.value.listLoadedEvent = null
    }

    fun clearErrorMessage() {
        uiState.value.errorMessage = null
    }

    fun clearFilterPrompt() {
        uiState.value.filterPrompt = null
    }

    fun clearItemsPrompt() {
        uiState.value.itemsPrompt = null
    }

    fun deleteScreener(showConfirmDialog: Boolean) {
        if (saveState == RequestState.Ongoing || loadState == RequestState.Ongoing) return
        // With confirmation requested, only an ItemsPrompt is emitted; the delete itself runs only
        // on a call with false.
        if (showConfirmDialog) {
            uiState.value = uiState.value.copy(itemsPrompt = ItemsPrompt())
        } else {
            updateLoadState(RequestState.Ongoing)
            ScreenerManager.getInstance().deleteScreener(ScreenerDeleteRequest(savedScreenerId), object : ResultCallback<ScreenerDeleteResponse> {
                override fun onFailure(message: String?) {
                    // Failure ends in Failed and success in Finished, so the Ongoing guard is released
                    // either way.
                    BaseUIUtil.onUiThread { updateLoadState(RequestState.Failed) }
                }

                override fun onSuccess(result: ScreenerDeleteResponse) {
                    BaseUIUtil.onUiThread { updateLoadState(RequestState.Finished) }
                }
            })
        }
    }

    fun onScreenerRenamed(updatedScreenerName: String) {
        // Cleared first so buildInitialCriteria runs again on the reload. Auto-refresh stays off
        // until factors load again, and the message is built from a resource string with the new
        // name as its argument.
        initialCriteria = null
        uiState.value = uiState.value.copy(
            name = updatedScreenerName,
            isAutoRefreshEnabled = false,
            errorMessage = ErrorMessage(ResourceStrings.getString(2132086360, updatedScreenerName))
        )
        reloadScreener()
    }

    private fun buildInitialCriteria(
        predefinedFactors: PredefinedFactors,
        screenerDetails: SavedScreenerDetailsResponse
    ) {
        // Builds initialCriteria only once; later calls return early until onScreenerRenamed
        // resets it.
        if (initialCriteria != null) {
            return
        }

        val screenerManager = ScreenerManager.getInstance()
        val metadata = screenerManager.requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.METADATA_REQUEST)
        // Filters whose code equals this sector code are excluded from the criteria below.
        val sectorFilterCode = screenerManager.requirePredefinedScreenerData(ScreenerManager.PREDEFINED_METADATA_REQUEST).sectorFilterCode()
        val assetClass = metadata.requireAssetClassForSelector(screenerDetails.selector().name())

        // Keyed by factor definition name; factors whose id has no definition are dropped, and
        // toMap keeps the last factor when two share a name.
        val factorsMap = screenerDetails.factors().mapNotNull { factor ->
            val factorName = predefinedFactors.getDefinition(factor.id())?.name()
            factorName?.let { it to factor }
        }.toMap().toMutableMap()

        val assetClassFilters = assetClass.filterIdToSupportedFilterDefinitionsMap()
        val screenerCriteriaItems = mutableListOf<SavedFilterState>()
        val nonDisplayAbleInitialFilters = mutableListOf<Filter>()
        val temporaryInitialFilterMap = mutableMapOf<String, MutableMap<String, String>>()

        // A non-sector filter is kept only if the metadata defines it and the asset class supports
        // its definition id. Filters with a default value are grouped by definition id, and the
        // rest pass through as raw Filter values.
        screenerDetails.filters().filter { screenerFilter ->
            screenerFilter.code() != sectorFilterCode
        }.forEach { screenerFilter ->
            val filterDefinition = metadata.getFilterDefinition(screenerFilter.code())
            if (filterDefinition == null) {
                return@forEach
            }

            if (!assetClassFilters.containsKey(filterDefinition.id())) {
                return@forEach
            }

            if (filterDefinition.defaultValue() != null) {
                // For example, codes A and B under definition id X give X mapped to {A: value of
                // A, B: value of B}, which becomes one item.
                temporaryInitialFilterMap.addToMultiMap(filterDefinition.id(), screenerFilter.code(), screenerFilter.value())
            } else {
                nonDisplayAbleInitialFilters.add(Filter(screenerFilter.code(), screenerFilter.value()))
            }
        }

        // Each grouped definition id is looked up in the name-keyed factorsMap and removed, so a
        // matched factor is not listed twice; with no match, the factor id and count are null.
        temporaryInitialFilterMap.entries.forEach {
            val factor = factorsMap.remove(it.key)
            screenerCriteriaItems.add(SavedFilterState(it.key, it.value, factor?.id(), factor?.count()))
        }

        factorsMap.entries.forEach {
            // Factors left unmatched become items with no filter values.
            screenerCriteriaItems.add(SavedFilterState(it.key, mapOf(), it.value.id(), it.value.count()))
        }

        initialCriteria = ModifyScreenerInitialCriteriaData(
            screenerCriteriaItems,
            nonDisplayAbleInitialFilters
        )
    }

    /**
     * Criteria handed to ImpactParams: displayable selection items plus raw filters that have no
     * default value.
     */
    data class ModifyScreenerInitialCriteriaData(
        val screenerCriteriaInitialSelectionItems: List<SavedFilterState>,
        val nonDisplayAbleInitialFilters: List<Filter>
    )
}
