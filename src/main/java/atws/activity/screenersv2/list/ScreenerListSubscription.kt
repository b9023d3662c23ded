/*
 * Builds and keeps the screener list screen's state for one category. The constructor reads the
 * predefined screener metadata, fills a map of selector items keyed by scanner name, and starts a
 * ScreenerListLogic that calls back into this object as listener and items source. It then
 * registers with the tab container. Each logic callback or user action replaces the held
 * ScreenerListState with a copy that changes only the affected fields. The selected item id, the
 * applied industry and the criteria list are shared between the selection, industry and criteria
 * handlers, and the criteria are read back through getItems.
 */
package atws.activity.screenersv2.list

import atws.activity.contractselector.ContractSelectorType
import atws.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import atws.activity.screenersv2.list.subscriptionlogic.Filter
import atws.activity.screenersv2.criteria.SavedFilterState
import atws.activity.screenersv2.list.subscriptionlogic.ScreenerListSubscriptionLogic
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import selection.ContractSelectorParams
import factorinfo.FactorInfo
import screenercriteria.InitialSelectionParams
import screenerindustry.CriteriaResult
import resources.ResourceStrings
import screenercriteria.ScreenerCriteria
import screenerpanel.ScreenerFilterDescriptor
import screenerlist.ContractDetailsData
import screenerlist.CriteriaScreenData
import screenerlist.IndustrySelectorData
import screenerlist.MessageData
import screenerlist.NavigationEvent
import screenerlist.ScreenerActionData
import screenerlist.ScreenerListLogic
import screenerlist.ScreenerListState
import screenerlist.ScreenerSelectorItem
import screenerlist.SortInfo
import screenerlist.WatchlistSelectionData
import selvetro.ScreenerManager
import state.MutableState as MutableStateHolder
import state.StateFlows
import state.State as StateHolder
import tabs.TabSubscription
import tabs.TabSubscriptionContainer
import utils.RequestState
import viewport.DefaultViewPortDataHolder
import viewport.ViewPortDataHolder

/**
 * Manages subscription updates and state for the Screener List screen.
 *
 * This class acts as a central hub for the screener list data.
 * It listens for model updates (e.g., new items, filter changes,
 * lifecycle events) from [ScreenerListLogic], translates them into
 * a [ScreenerListState] state object, and emits them via a state holder.
 *
 * It also handles user interactions that don't directly alter the list's model,
 * such as managing criteria pills, opening dialogs (like the Watchlist selector),
 * and handling navigation events.
 *
 * @param key The unique key for this subscription.
 * @param categoryName The name of the screener category to load.
 * @param tabSubscriptionContainer The container managing the subscription lifecycle.
 */
class ScreenerListSubscription(
    key: BaseSubscription.SubscriptionKey,
    private val categoryName: String,
    tabSubscriptionContainer: TabSubscriptionContainer,
    private val viewPortDataHolder: ViewPortDataHolder = DefaultViewPortDataHolder()
) : ActionHelper(key),
    ScreenerListAdapter.ScreenerRowListener,
    FilterListAdapter.FilterListener,
    ScreenerListSubscriptionLogic.Listener,
    CriteriaPillAdapter.CriteriaPillListener,
    ScreenerListSubscriptionLogic.ItemsSource,
    ViewPortDataHolder by viewPortDataHolder,
    TabSubscription {

    companion object Companion {
        /**
         * Map key and selector id of the extra item that opens the industry selector instead of
         * switching scanner.
         */
        private const val MORE_INDUSTRIES_ITEM_ID = "MORE_INDUSTRIES_ITEM_ID"

        // String resource id of the "more industries" selector title
        private const val MORE_INDUSTRIES_TITLE_RES_ID = 2132084657
    }

    /**
     * Value of the industry last applied in onIndustrySelected. It is null until then and is reset
     * to null when another item is chosen. It is passed to the industry selector as its current
     * choice.
     */
    private var selectedIndustryId: String? = null
    /**
     * Screen type from the last updateCriteria. While it is null, onAddCriteria falls back to
     * STANDARD and onCriteriaChanged ignores edits.
     */
    private var screenType: ScreenerCriteriaScreenType? = null
    /**
     * mutableMapOf keeps insertion order, so scanners appear in metadata order with the industry
     * item last. Entries are replaced by copies, not changed in place.
     */
    private val itemsById = mutableMapOf<String, ScreenerSelectorItem>()
    /**
     * The same instance is put first in every pill list built here.
     */
    private val addCriteriaItem = AddCriteriaPillItem("add_criteria")
    private var criteriaList: MutableList<ScreenerFilterDescriptor> = mutableListOf()
    /**
     * Set in init from the first scanner. If the category has no scanners it stays unset, and
     * reading it to build listLogic throws.
     */
    private lateinit var selectedScreenerItemId: String
    private val listLogic: ScreenerListLogic
    private val stateHolder: MutableStateHolder<ScreenerListState>

    init {
        val predefinedMetadata = ScreenerManager.getInstance().requirePredefinedScreenerData(ScreenerManager.PREDEFINED_METADATA_REQUEST)
        // An empty sector code means no industry group, so no industry item is added and null goes
        // to the list logic.
        val industryGroup = predefinedMetadata.sectorFilterCode().takeIf { it.isNotEmpty() }
        // Throws if no category of the predefined metadata has this name.
        val category = predefinedMetadata.allCategories().firstOrNull { it.name() == categoryName }!!
        val screenerItems = category.scanners()
        screenerItems.forEachIndexed { index, item ->
            val id = item.name()[0].name()
            // Only index 0 starts selected. For example, with three scanners, the first is
            // selected and the other two are not.
            val isSelected = index == 0
            itemsById[id] = ScreenerSelectorItem(id, id, false, isSelected)
            if (isSelected) {
                selectedScreenerItemId = id
            }
        }

        if (industryGroup != null) {
            val title = ResourceStrings.getString(MORE_INDUSTRIES_TITLE_RES_ID)
            itemsById[MORE_INDUSTRIES_ITEM_ID] =
                ScreenerSelectorItem(MORE_INDUSTRIES_ITEM_ID, title, true, false)
        }

        // Must follow the loop because it takes selectedScreenerItemId. This object fills three
        // callback roles.
        listLogic = ScreenerListLogic(
            screenerItems,
            industryGroup,
            this,
            this,
            this,
            selectedScreenerItemId
        )

        // The first state shows loading, with the selector items already built and only the
        // add-criteria pill.
        stateHolder = StateFlows.create(
            ScreenerListState(
                selectorItems = selectorItems,
                rows = emptyList(),
                headerCells = emptyList(),
                resultCountText = null,
                criteriaPillItems = listOf(addCriteriaItem),
                isError = false,
                isLoading = true,
                isLastUpdatedVisible = null,
                updateTime = null,
                hasContractsInRows = false,
                columnCount = 1,
                contractDetailsData = null,
                selection = null,
                criteriaScreenData = null,
                screenerActionData = null,
                screenerIndustrySelectorData = null,
                messageData = null,
                navigationEvent = null
            )
        )

        // Runs after stateHolder is assigned, so callbacks that read stateValue find it set.
        listLogic.start()

        tabSubscriptionContainer.addSubscription(this)
    }

    override fun onAddCriteria() {
        // Opens the criteria screen for adding, using STANDARD when no screen type has been
        // reported yet.
        stateHolder.value = stateValue.copy(
            screenerActionData = ScreenerActionData(criteriaParams(screenType ?: ScreenerCriteriaScreenType.STANDARD))
        )
    }

    /**
     * The criteria screen's params for the selected scanner: its selector and locations, the
     * filters of its runs, the chosen criteria as the initial selection.
     */
    private fun criteriaParams(screenerType: ScreenerCriteriaScreenType): ScreenerCriteria {
        val scanner = listLogic.currentQuery()
        // Existing filters are keyed by code, so a repeated code keeps its last value.
        return ScreenerCriteria(
            scanner.name()[0].name(),
            scanner.locations().map { it.code() },
            listLogic.filters().associate { it.code to it.value },
            InitialSelectionParams(criteriaList.map { SavedFilterState(it.filterId, it.filterValues, it.factorId, it.valueWeight) }),
            false,
            screenerType
        )
    }

    override fun onViewAttached() {

    }

    override fun onViewDetached() {

    }

    override fun getSubscriptionName(): String = "ScreenerListSubscription"

    override fun onStateChanged() {
        val logic = listLogic.subscriptionLogic()
        // Ongoing keeps the current rows and shows loading. Finished copies rows, headers, count
        // text, update time and column widths from the logic. Failed shows the error. Any other
        // request state leaves the screen as it is.
        when (logic.requestState) {
            RequestState.Ongoing -> {
                stateHolder.value = stateValue.copy(isError = false, isLoading = true)
            }

            RequestState.Finished -> {
                stateHolder.value = stateValue.copy(
                    rows = logic.rowsWithFooter,
                    headerCells = logic.createHeaderCells(),
                    resultCountText = logic.statusMessage,
                    isError = false,
                    isLoading = false,
                    isLastUpdatedVisible = logic.lastUpdateTime != null,
                    updateTime = logic.lastUpdateTime,
                    hasContractsInRows = !logic.hasNoRows,
                    columnCount = logic.pinnedColumnCount,
                    messageData = MessageData(),
                    snapshot = logic.columnWidthData
                )
            }

            RequestState.Failed -> {
                stateHolder.value = stateValue.copy(isError = true, isLoading = false)
            }

            else -> {
                return
            }
        }
    }

    override fun onFilterSelected(id: String) {
        // The industry item is never selected here. Tapping it only opens the industry selector,
        // and selecting happens in onIndustrySelected.
        if (id == MORE_INDUSTRIES_ITEM_ID) {
            stateHolder.value = stateValue.copy(screenerIndustrySelectorData = IndustrySelectorData(selectedIndustryId))
            return
        }

        // Tapping the scanner that is already selected does nothing.
        if (selectedScreenerItemId == id) {
            return
        }

        // Check if the previously selected item was the special "More Industries..." item
        if (selectedScreenerItemId == MORE_INDUSTRIES_ITEM_ID) {
            // Forgetting the industry means the selector opens with no current choice the next
            // time.
            selectedIndustryId = null
            val oldItem = itemsById[selectedScreenerItemId]!!
            itemsById[selectedScreenerItemId] =
                oldItem.copy(title = ResourceStrings.getString(MORE_INDUSTRIES_TITLE_RES_ID), isSelected = false)
        } else {
            itemsById[selectedScreenerItemId] =
                itemsById[selectedScreenerItemId]!!.copy(isSelected = false)
        }

        // The id must be a key of itemsById, or the !! below throws.
        selectedScreenerItemId = id
        itemsById[selectedScreenerItemId] =
            itemsById[selectedScreenerItemId]!!.copy(isSelected = true)

        // The selector highlight is published before the logic switches to the new scanner.
        stateHolder.value = stateValue.copy(selectorItems = selectorItems)
        listLogic.selectScreener(id)
    }

    override fun onRowClicked(rowId: String) {
        // Unknown row ids, for which getRecord returns null, are ignored.
        listLogic.subscriptionLogic().getRecord(rowId)?.let { record ->
            val viewModel = ActionHelper.OpenParams()
            stateHolder.value = stateValue.copy(contractDetailsData = ContractDetailsData(record, viewModel))
        }
    }

    override fun onRowUpdated() {
        // Only the rows are replaced. Headers and counts stay as the last finished run left them.
        stateHolder.value = stateValue.copy(
            rows = listLogic.subscriptionLogic().rowsWithFooter
        )
    }

    val stateValue: ScreenerListState
        get() = stateHolder.value

    fun state(): StateHolder<ScreenerListState> {
        return stateHolder
    }

    fun onIndustrySelected(screenerIndustrySelectorResult: CriteriaResult) {
        // If the industry item is already selected, only its title changes, and picking the same
        // value again returns early. Otherwise the previous item is deselected and the industry
        // item becomes selected.
        if (selectedScreenerItemId == MORE_INDUSTRIES_ITEM_ID) {
            if (selectedIndustryId == screenerIndustrySelectorResult.value) {
                return
            }

            val currentSelectedItem = itemsById[selectedScreenerItemId]!!
            itemsById[selectedScreenerItemId] =
                currentSelectedItem.copy(title = screenerIndustrySelectorResult.fieldName)

        } else {
            itemsById[selectedScreenerItemId] =
                itemsById[selectedScreenerItemId]!!.copy(isSelected = false)
            selectedScreenerItemId = MORE_INDUSTRIES_ITEM_ID
            // This !! throws when the metadata had no sector code, because the industry item is
            // then missing.
            val currentSelectedItem = itemsById[selectedScreenerItemId]!!
            itemsById[MORE_INDUSTRIES_ITEM_ID] = currentSelectedItem.copy(
                title = screenerIndustrySelectorResult.fieldName,
                isSelected = true
            )
        }

        // Both paths apply the chosen field and value as a filter and reload.
        listLogic.setFilter(
            Filter(
                screenerIndustrySelectorResult.fieldKey,
                screenerIndustrySelectorResult.value
            )
        )
        listLogic.reload()

        // Stored after the reload so the same-value check and the next selector opening see it.
        selectedIndustryId = screenerIndustrySelectorResult.value

        stateHolder.value = stateValue.copy(
            selectorItems = selectorItems
        )
    }

    /** Runs the selected screener again (a pull of the list, or a retry after a failure). */
    override fun refresh() {
        listLogic.reload()
    }

    fun resetFilters() {
        // Both resets work by refreshing the subscription logic's snapshot.
        listLogic.subscriptionLogic().refreshSnapshot()
    }

    fun resetSortOrder() {
        listLogic.subscriptionLogic().refreshSnapshot()
    }

    /**
     * The one-shot fields are cleared on the current state object itself, not through a new copy.
     */
    fun clearContractDetailsData() {
        stateValue.contractDetailsData = null
    }

    fun clearSelection() {
        stateValue.selection = null
    }

    fun clearCriteriaScreenData() {
        stateValue.criteriaScreenData = null
    }

    fun clearScreenerActionData() {
        stateValue.screenerActionData = null
    }

    fun clearScreenerIndustrySelectorData() {
        stateValue.screenerIndustrySelectorData = null
    }

    fun clearMessage() {
        stateValue.messageData = null
    }

    fun clearNavigation() {
        stateValue.navigationEvent = null
    }

    fun updateCriteria(
        newScreenerCriteriaList: List<ScreenerFilterDescriptor>,
        screenTypeCriteriaWasChangedFrom: ScreenerCriteriaScreenType
    ) {
        // Remembered so that later criteria edits open the screen of the type they came from.
        screenType = screenTypeCriteriaWasChangedFrom
        // Assigned before reloadIfSubscriptionChanged, so getItems already returns the new factors
        // when that check runs.
        criteriaList = newScreenerCriteriaList.toMutableList()
        listLogic.subscriptionLogic().reloadIfSubscriptionChanged()
        // The pills are rebuilt from scratch: the add pill, then one pill per descriptor, by
        // filter id and title.
        val updatedItems = mutableListOf<IScreenerCriteriaPillItem>()
        updatedItems.add(addCriteriaItem)
        updatedItems.addAll(newScreenerCriteriaList.map { CriteriaPillItem(it.filterId, it.title) })
        stateHolder.value = stateValue.copy(criteriaPillItems = updatedItems)
    }


    fun clearCriteria() {
        // screenType is kept, so a later edit still uses the last reported type.
        criteriaList.clear()
        listLogic.subscriptionLogic().reloadIfSubscriptionChanged()
        stateHolder.value = stateValue.copy(criteriaPillItems = listOf(addCriteriaItem))
    }

    fun setSearchText(searchText: String?) {
        listLogic.subscriptionLogic().saveScreener(searchText)
    }

    fun navigateToSelectedItem() {
        // Navigation happens only after a finished run, and only when the selected item is among
        // the published selector items and has a title.
        if (listLogic.subscriptionLogic().requestState != RequestState.Finished) {
            return
        }

        val rowData = stateValue.selectorItems.firstOrNull { it.code() == selectedScreenerItemId } ?: return

        rowData.title()?.let { title ->
            stateHolder.value = stateValue.copy(navigationEvent = NavigationEvent(title))
        }
    }

    override fun onItemClicked(id: String) {
        // sortInfo is published only when sortByColumn reports true. A column the logic does not
        // sort leaves the state unchanged.
        if (listLogic.subscriptionLogic().sortByColumn(id)) {
            stateHolder.value = stateValue.copy(sortInfo = SortInfo(id))
        }
    }

    fun clearSort() {
        stateValue.sortInfo = null
    }

    private val selectorItems: List<ScreenerSelectorItem>
        get() =   itemsById.values.toList()

    /**
     * The chosen criteria as the runs' factors and filters, read again at each run.
     */
    override fun getItems(): List<FactorInfo> =
        criteriaList.map { FactorInfo(it.factorId, it.valueWeight, it.valueSet.toList(), it.filterValues) }

    fun openWatchlistSelector() {
        // Does nothing when the logic has no record ids.
        val stockIds = listLogic.subscriptionLogic().getRecordIds() ?: return
        val typedStockIds =
            ContractSelectorParams(stockIds, ContractSelectorType.WATCHLIST)
        stateHolder.value = stateValue.copy(selection = WatchlistSelectionData(typedStockIds))
    }

    override fun onCriteriaChanged(id: String, criteriaWasRemoved: Boolean) {
        // Removal drops the criterion from criteriaList and its pill, both matched by filter id,
        // and reloads if needed. Any other change opens the criteria screen, but only after
        // updateCriteria has reported a screen type.
        if (criteriaWasRemoved) {
            criteriaList.removeIf { it.filterId == id }
            listLogic.subscriptionLogic().reloadIfSubscriptionChanged()

            // Pills are filtered from the current state, so the add pill stays. For example, pills
            // [add, A, B] with id A become [add, B].
            val updatedList = stateValue.criteriaPillItems.toMutableList()
            updatedList.removeIf { it.id == id }

            stateHolder.value = stateValue.copy(criteriaPillItems = updatedList)
            return
        }

        val screenerType = screenType ?: return
        stateHolder.value =
            stateValue.copy(criteriaScreenData = CriteriaScreenData(criteriaParams(screenerType)))
    }

    override fun getInputText(): String {
        // Reports the category name as this object's input text.
        return categoryName
    }
}
