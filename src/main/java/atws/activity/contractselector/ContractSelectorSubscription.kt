/*
 * Keeps a list of contracts, given by conid, as selectable items whose symbol, exchange and
 * company name follow live market-data records, and publishes a filtered view of them through a
 * state flow. The constructor fetches a record for each conid, builds items keyed by the record's
 * conid-exchange string, and applies the empty filter before the flow is created. onSubscribe and
 * onUnsubscribe attach or detach this listener on every record. Record updates, clicks, filter
 * changes and select-all each replace the state from the filtered map, and the selected count
 * covers only filtered items.
 */
package atws.activity.contractselector

import atws.activity.orders.orderconditions.ConditionMarketDataManager
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import atws.shared.util.BaseUIUtil
import app.contract.ConidExchange
import app.contract.Contract
import control.FieldFilter
import control.Record
import control.RecordListener
import control.ControlRegistry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import columns.ActionBarConfig
import columns.ColumnIds
import selector.ContractItemRef
import selection.ContractSelectorParams
import selection.ContractSelectorState
import selector.WatchlistSelection
import utils.TextFormatter

class ContractSelectorSubscription(
    key: SubscriptionKey,
    params: ContractSelectorParams
) : ActionHelper(key), ContractSelectorAdapter.ItemClickListener, RecordListener {

    /**
     * Each value is a mutable ref, so replacing its item also changes the entry seen through the
     * filtered map, which holds the same ref objects.
     */
    private val itemsById = mutableMapOf<String, ContractItemRef>()
    /**
     * Assigned only by applyFilter, so applyFilter must run before getFilteredItems reads it.
     */
    private lateinit var filteredItemIdToItemRefMap: MutableMap<String, ContractItemRef>

    /**
     * Leads from a record to its item id, and its keys are the records that get subscribed and
     * unsubscribed.
     */
    private val recordToId = mutableMapOf<Record, String>()

    private val marketDataFlags: ActionBarConfig
    /**
     * Kept lowercased by setFilter, and a blank value lets applyFilter keep every item.
     */
    private var filterText: String = ""
    /**
     * Counts selected items inside the filtered map only, and is compared with that map's size to
     * get allSelected.
     */
    private var selectedCount = 0

    private val mutableState: MutableStateFlow<ContractSelectorState>

    val state: StateFlow<ContractSelectorState>
        get() = mutableState

    val currentState: ContractSelectorState
        get() = mutableState.value

    init {
        // Requests the condition market-data fields plus the three fields each item shows, then
        // adds the selector type's extra fields.
        val mktDataFields = buildList {
            addAll(ConditionMarketDataManager.mktDataFlags().toList())
            add(ColumnIds.SYMBOL)
            add(ColumnIds.EXCHANGE)
            add(ColumnIds.COMPANY_NAME)
        }
        marketDataFlags = ActionBarConfig(mktDataFields.toTypedArray())
        marketDataFlags.addAll(params.type.additionalMktDataFlags)

        val trSess = ControlRegistry.getInstance()
        val recordManager = trSess.recordManager()
        params.conids.forEach { conid ->
            val conidExch = ConidExchange(conid.toInt().toString())
            val record = recordManager.getRecord(conidExch, null, null)
            val id = record.conidExch()
            val symbol = record.symbol()
            val exchange = record.exchange()
            val item = SelectableContractItem(
                id = id,
                symbol = symbol,
                exchange = exchange,
                companyName = record.companyName(),
                isSelected = false,
            )
            // Two conids that resolve to the same id leave only the later item.
            itemsById[id] = ContractItemRef(item)
            recordToId[record] = id
        }
        // Must come before the state flow is built, because getFilteredItems reads the lateinit
        // map.
        applyFilter()
        mutableState = MutableStateFlow(
            ContractSelectorState(
                items = getFilteredItems(),
                type = params.type,
                allSelected = false,
                selection = null
            )
        )
    }

    private fun getFilteredItems(): List<SelectableContractItem> {
        return filteredItemIdToItemRefMap.map { it.value.item }
    }

    /**
     * Only records whose subscribe call returns true are propagated, and nothing is propagated
     * when none return true.
     */
    override fun onSubscribe() {
        val modifiedRecords = recordToId
            .keys
            .filter { record -> record.subscribe(this@ContractSelectorSubscription, true) }
            .toList()

        if (modifiedRecords.isNotEmpty()) {
            ControlRegistry.getInstance().propagateRecords(modifiedRecords)
        }
    }

    override fun onUnsubscribe() {
        val modifiedRecords = recordToId
            .keys
            .filter { record -> record.unsubscribe(this@ContractSelectorSubscription, true) }
            .toList()

        if (modifiedRecords.isNotEmpty()) {
            ControlRegistry.getInstance().propagateRecords(modifiedRecords)
        }
    }

    private fun applyFilter() {
        var newSelectedCount = 0
        // For example, filter "ap" keeps symbol AAPL ("aapl" contains "ap"), while a null symbol
        // or company name never matches.
        val filtered = itemsById.filter { (_, item) ->
            val matchesSymbol = item.item.symbol?.lowercase()?.contains(filterText) == true
            val matchesCompanyName = item.item.companyName?.lowercase()?.contains(filterText) == true
            val applyItem = filterText.isBlank() || (matchesSymbol || matchesCompanyName)
            if (applyItem && item.item.isSelected) {
                newSelectedCount += 1
            }
            return@filter applyItem
        }
        filteredItemIdToItemRefMap = filtered.toMutableMap()
        selectedCount = newSelectedCount
    }

    /**
     * getValue throws for an id that has no item.
     */
    override fun onContractClicked(id: String) {
        val item = itemsById.getValue(id).item
        val selected = !item.isSelected
        if (selected) {
            selectedCount += 1
        } else {
            selectedCount -= 1
        }
        // Writing through the ref also updates the filtered map, so getFilteredItems sees the new
        // flag.
        itemsById.getValue(id).item = item.copy(isSelected = selected)
        mutableState.value = mutableState.value.copy(
            items = getFilteredItems(),
            allSelected = selectedCount == filteredItemIdToItemRefMap.size,
        )
    }

    override fun getMktDataFlags() = marketDataFlags

    override fun onRecordUpdate(record: Record, recordUpdate: FieldFilter?) {
        // The update is handled on the main thread, so the maps and the state are changed there.
        BaseUIUtil.runOnMainThread {
            // A null filter is handled as a full update, and updates that touch none of the
            // requested fields are dropped.
            if (recordUpdate != null && marketDataFlags.toList().none { recordUpdate.contains(it) }) return@runOnMainThread
            val id = recordToId.getValue(record)
            val item = itemsById.getValue(id).item.copy(
                symbol = record.symbol(),
                exchange = record.exchange(),
                companyName = record.companyName(),
            )
            itemsById.getValue(item.id).item = item
            // Only items is replaced, so allSelected and selection carry over through copy.
            mutableState.value = mutableState.value.copy(items = getFilteredItems())
        }
    }

    fun setFilter(newFilter: String) {
        // For example, 3 matching items with 3 selected give allSelected true, and when nothing
        // matches, 0 equals 0 also gives true.
        filterText = newFilter.lowercase()
        applyFilter()
        mutableState.value = mutableState.value.copy(
            items = getFilteredItems(),
            allSelected = selectedCount == filteredItemIdToItemRefMap.size,
        )
    }

    /**
     * Items hidden by the filter are included when they are selected.
     */
    private fun getSelectedRecords(): List<Record> {
        return recordToId.keys.toList()
            .filter { record -> itemsById.getValue(recordToId.getValue(record)).item.isSelected }
    }

    /**
     * Does nothing without a selection; for the watchlist type it builds one launch entry per
     * selected record, with its exchange, and publishes them as selection.
     */
    fun createWatchlistFromSelection() {
        val records = getSelectedRecords()
        if (records.isEmpty()) return

        val type = currentState.type
        when (type) {
            ContractSelectorType.WATCHLIST -> {
                val details = records.map { record ->
                    Contract.ContractDetailsLaunchBuilder(ConidExchange(record.conid()))
                        .setExchange(record.exchange()).build()
                }
                mutableState.value = mutableState.value.copy(selection = WatchlistSelection(details))
            }
        }
    }

    /**
     * The new value comes from the current allSelected and is applied only to filtered items, so
     * hidden items keep their flags, and the state is emitted twice.
     */
    fun toggleSelectAll() {
        val selectAll = !mutableState.value.allSelected
        selectedCount = if (selectAll) filteredItemIdToItemRefMap.size else 0
        mutableState.value = mutableState.value.copy(
            allSelected = selectAll
        )
        filteredItemIdToItemRefMap.forEach { (id, item) ->
            val selectedItem = itemsById.getValue(id).item
            item.item = selectedItem.copy(isSelected = selectAll)
        }
        mutableState.value = mutableState.value.copy(
            items = getFilteredItems()
        )
    }

    fun clearSelection() {
        // The current state object is changed in place, and no new value is emitted.
        mutableState.value.selection = null
    }
}
