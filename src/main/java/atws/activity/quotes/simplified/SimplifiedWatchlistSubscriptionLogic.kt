/*
 * Drives a simplified watchlist screen. It mirrors the quote page's non-disabled contracts as row
 * holders and publishes them, plus footer and clarification entries, as one QuotesViewState
 * through a state flow. It also hands the viewport updater the records of those rows, so market
 * data comes back in through onRecordUpdate. Page changes, row updates and resorting are gathered
 * by posted tasks (a reload flag, a 75 ms flush and a 1.5 s deferred sort) before the list is
 * rebuilt. Sorting lives in sortState, which is loaded from and saved to WatchlistSort for the
 * page and applied to the rows before they are published.
 */
package atws.activity.quotes.simplified

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import atws.activity.base.IntentCounterSource
import atws.activity.orders.orderconditions.OrderConditionFields
import atws.activity.quotes.longpresspopup.WatchlistPopupListBuilder as LongPressPopupHelper
import atws.activity.quotes.longpresspopup.WatchlistLongPressPopupItem
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseTwsPlatform
import atws.shared.logos.LogoLoader
import atws.shared.persistent.PersistentStorage
import atws.shared.util.BaseUIUtil
import atws.shared.util.ContractListCache
import atws.shared.util.RequestCodes
import utils.Logger
import clarification.ClarificationInfo as Clarification
import clarification.ClarificationManager as ContractClarificationManager
import app.navigation.ServiceLocator
import app.contract.ConidExchange
import contract.ContractCheck
import app.contract.SecurityType as SecType
import contractdetails.ContractDetailsData
import control.AppType
import control.ControlRegistry
import control.Record
import control.FieldFilter as RecordChange
import crypto.ContractClarificationOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import columns.ColumnIds as MktDataField
import columns.ActionBarConfig as MktDataFields
import app.contract.Contract as QuotePersistentItem
import watchlist.QuotesPage as QuotePage
import quotepage.QuotePageUtils
import utils.ComparatorUtils
import utils.MultiMapUtils
import utils.NumberUtils
import viewport.DefaultViewPortDataHolder
import viewport.ViewPort
import viewport.ViewPortDataHolder
import viewport.ViewPortUpdater
import java.util.UUID

/**
 * Acts as the adapter's action listener and popup provider, the viewport updater's data source and
 * listener, the viewport holder and the logo listener, so all callbacks for one watchlist screen
 * meet here and change the same rows and state flow.
 */
class SimplifiedWatchlistSubscriptionLogic(
    quotePage: QuotePage,
    private val viewPortDataHolder: ViewPortDataHolder = DefaultViewPortDataHolder(),
    private val subscription: BaseSubscription,
    simplifiedWatchlistContainer: SimplifiedWatchlistScreen,
    val screenType: SimplifiedWatchlistScreenType,
) : SimplifiedWatchlistAdapter.ItemActionListener,
    ViewPortUpdater.DataSource,
    ViewPortUpdater.Listener,
    ViewPortDataHolder,
    SimplifiedWatchlistAdapter.PopupItemsProvider,
    LogoLoader.Listener {

    private val container = simplifiedWatchlistContainer

    /**
     * A random id made once per instance and exposed unchanged through currentInstanceId.
     */
    private val instanceId: String = UUID.randomUUID().toString()

    /**
     * Starts as an empty list, with the metric taken from the screen's table. Every later change
     * publishes a copy of the current value.
     */
    private val stateFlow = MutableStateFlow(
        QuotesViewState(
            listItems = emptyList(),
            selectedMetric = simplifiedWatchlistContainer.table.selectedMetric,
            isEmpty = true,
            showGuidelines = QuotePageUtils.showGuidelines(quotePage),
            showGuidelinesBrandLabel = QuotePageUtils.showGuidelinesBrandLabel(quotePage),
            isSortActive = false,
            isAscendingOrder = false,
            isMetricSort = false,
            scrollRequest = null,
            pendingSelectionAnchor = null,
            popupDismissEvent = null,
            showRemovedSnackBar = null
        )
    )
    val state: QuotesViewState get() = stateFlow.value
    val stateObservable: StateFlow<QuotesViewState> get() = stateFlow

    val currentInstanceId: String get() = instanceId

    /**
     * Guards startObserving and stopObserving against double calls. While it is false,
     * resortIfNeeded does nothing.
     */
    var isObserving = false
    private var subscriptionJob: Job? = null

    val longPressPopup = LongPressPopupHelper()

    /**
     * Work launched here runs on the main thread, so the settings collector touches rows and state
     * on the same thread as the posted tasks.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    private val logoHelper = LogoLoader(this)

    // Clarification type -> ids of the rows that reported it
    private val clarificationOwners = mutableMapOf<String, MutableSet<String>>()
    /**
     * A clarification becomes a list entry only when three things hold: its text is non-blank, no
     * entry of that type exists yet, and at least one row still owns the type. Repeated callbacks
     * for a type that is already shown change nothing, and none of them reindex the records.
     */
    private val clarificationListener = object : ContractClarificationManager.ClarificationListener {
        override fun onClarification(
            clarificationType: String,
            clarification: Clarification?,
            isUpdate: Boolean
        ) {
            if (clarification?.text().let { it.isNullOrBlank() }.not() && !clarificationItems.containsKey(clarificationType) && clarificationOwners.containsKey(clarificationType)) {
                clarificationItems[clarificationType] = ClarificationItem(
                    clarificationType,
                    clarification?.text().orEmpty()
                )
                stateFlow.value = stateFlow.value.copy(
                    listItems = buildItems(false),
                )
            }
        }
    }

    /**
     * Collapses a burst of page change notifications into one rebuild. The flag stays set until
     * the posted task has run, so ten changes in a row post only one rebuildItems.
     */
    private fun scheduleReload() {
        if (reloadScheduled) return
        reloadScheduled = true
        BaseTwsPlatform.post {
            rebuildItems()
            reloadScheduled = false
        }
    }

    /**
     * Clears a leftover flag before the listener is attached to the page now held, which matters
     * when setQuotePage swaps the page.
     */
    private fun subscribeQuotes() {
        reloadScheduled = false
        quotePage.contracts.setChangeListener { scheduleReload() }
    }

    /**
     * Rows in display order. rebuildItems replaces the whole list, and sorting reorders it in
     * place.
     */
    private var rows = ArrayList<RowHolder>()
    /**
     * Added after the contract rows only when at least one row exists.
     */
    val footerItem: ISimplifiedWatchlistItem =
        if (screenType.needsBrandLabelFooter()) {
            GfisBrandLabelFooterItem("GFIS_ROW_WITH_BRAND_LABEL")
        } else {
            GfisFooterItem("GFIS")
        }
    /**
     * Null on screen types without the button. Even when it exists, it is shown only while the
     * state's showAddInstrumentButton is true.
     */
    val addInstrumentItem: AddInstrumentFooterItem? =
        if (screenType.needsAddInstrumentFooterButton()) {
            AddInstrumentFooterItem("ADD_INSTRUMENT")
        } else {
            null
        }
    /**
     * Clarification entries by type. They are appended after the footer and dropped when clicked
     * or when their last owning row leaves.
     */
    val clarificationItems = mutableMapOf<String, ClarificationItem>()
    /**
     * Row position mapped to record, handed to the viewport updater. It and indexByRecord are
     * refilled together, only by buildItems(true).
     */
    private val recordsByIndex = mutableMapOf<Int, Record>()
    /**
     * Fields requested for rows in view. It is rebuilt when the selected metric changes, because
     * the metric's own field is its last entry.
     */
    private var currentFields: MktDataFields = buildFields()
    /**
     * The current fields plus the identity fields, the popup check fields and the optional impact,
     * position and extended info fields. Which optional ones are added is decided once, when the
     * object is built.
     */
    private val allFields = MktDataFields(
        currentFields,
        arrayListOf(
            MktDataField.SYMBOL,
            MktDataField.DESCRIPTION,
            MktDataField.EXCHANGE,
            MktDataField.LISTING_EXCHANGE,
            MktDataField.CONID_EXCHANGE,
            MktDataField.SEC_TYPE,
            MktDataField.UNDERLYING,
            MktDataField.CURRENCY,
            MktDataField.TRADING_CLASS,
            -1
        ).also {
            it.addAll(WatchlistLongPressPopupItem.requiredMktDataFlagsForItemAllowedCheck)
            if (AppType.impact()) {
                it.addAll(ServiceLocator.impact().watchlist().mktDataFields())
            }
            if (PersistentStorage.instance.showPositions() && quotePage.isUserList()) {
                it.add(MktDataField.POSITION)
            }
            if (ControlRegistry.instance().serverFeatures().extendedInfoSupported()) {
                it.add(MktDataField.EXTENDED_INFO)
            }
        }
    )
    /**
     * True between startViewPortUpdates and stopViewPortUpdates. While it is true, a metric change
     * pauses the updater around the field swap.
     */
    var isReordering: Boolean = false
        private set
    /**
     * This class serves as both the data source and the listener here. The updater reads
     * getCurrentFields, getAllFields and getRecordsByIndex through it.
     */
    private val viewPortUpdater = ViewPortUpdater(viewPortDataHolder, this, this)

    /**
     * Reverse of recordsByIndex, used to turn a record from a callback or a contract id into its
     * row. A record whose index is missing here is ignored.
     */
    private val indexByRecord = mutableMapOf<Record, Int>()

    override fun getCurrentFields(): MktDataFields = currentFields

    override fun getAllFields(): MktDataFields = allFields

    override fun getViewPort(): ViewPort? = viewPortDataHolder.getViewPort()

    override fun setViewPort(viewPort: ViewPort?) {
        viewPortDataHolder.setViewPort(viewPort)
        // The updater follows the rows now in view.
        viewPortUpdater.refresh()
    }

    /**
     * Returns the live map, so later reindexing is seen without calling again.
     */
    override fun getRecordsByIndex(): Map<Int, Record> = recordsByIndex

    override fun onContractAction(contractItemId: String) = openContractDetails(contractItemId, null)

    fun openContractDetailsTab(conIdEx: String, tabIdToPreselect: String) = openContractDetails(conIdEx, tabIdToPreselect)

    /**
     * Does nothing without an activity or when the contract's record is not indexed. After
     * ContractCheck passes, it builds launch data for the tapped row and for every row in current
     * order, stores the list in ContractListCache under a fresh intent counter, and puts that
     * counter in the intent.
     */
    private fun openContractDetails(conIdEx: String, tabIdToPreselect: String?) {
        val activity = (subscription.fragment?.activity as? FragmentActivity) ?: return
        val record = ControlRegistry.instance().getRecord(conIdEx)
        val recordIndex = indexByRecord[record] ?: return
        val conRow = rows[recordIndex].contractRow
        val cle = QuotePersistentItem.ContractDetailsLaunchBuilder(ConidExchange(conRow.getId()))
            .secType(conRow.instrumentDescription.secType.key())
            .orderOrigin("Watchlist")

        ContractCheck().run(subscription.ContractCheckCallback(), activity, cle) {
            val contractData = cle.build()
            val hasUnderlying = record.underlying() != null
            // All rows of the list go along, so the details screen can page through them
            val listData = Array(rows.size) { index ->
                val row = rows[index].contractRow
                ContractDetailsData(
                    QuotePersistentItem.ContractDetailsLaunchBuilder(ConidExchange(row.getId()))
                        .secType(row.instrumentDescription.secType.key())
                        .build()
                )
            }
            val counter = IntentCounterSource.nextIntentCounter()
            val intent = Intent(activity, ServiceLocator.navigation().contractDetailsActivity(hasUnderlying))
            intent.putExtra(
                "atws.contractdetails.data",
                ContractDetailsData(contractData, ControlRegistry.instance().getRecord(contractData.conidKey).getContractKey())
            )
            intent.putExtra("atws.intent.counter", counter)
            ContractListCache.put(counter, listData)
            if (tabIdToPreselect != null) {
                intent.putExtra("atws.contractdetails4.preSelectTabId", tabIdToPreselect)
            }
            activity.startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS)
        }
    }

    override fun onLogoRequested(contractItemId: String, logoSize: Int, secType: SecType?, logoTheme: String) = logoHelper.requestLogo(contractItemId, logoSize, secType, logoTheme)

    /**
     * Cancels the request, drops the entry and refreshes the updater before republishing. A later
     * callback for the same type can add the entry again while rows still own the type.
     */
    override fun onClarificationClicked(clarificationType: String) {
        ContractClarificationManager.instance().cancel(clarificationType, ContractClarificationOrigin.CONTRACT_LIST, null, null)
        clarificationItems.remove(clarificationType)
        viewPortUpdater.refresh()
        stateFlow.value = stateFlow.value.copy(
            listItems = buildItems(false),
        )
    }

    /**
     * The saved index is the contract's position in quotePage.contracts, which counts disabled
     * items, so it can differ from the row position used for the snack bar name. If the contract
     * is not on the page or has no indexed row, nothing happens. The removal itself goes through
     * the REMOVE popup action, and the saved position lets scrollToPendingRow put the contract
     * back.
     */
    override fun onItemSwiped(contractItemId: String) {
        val index = quotePage.contracts.indexOfFirst {
            it.conidKey == contractItemId
        }.takeIf { it != -1 } ?: return
        val row = indexByRecord[ControlRegistry.instance().getRecord(contractItemId)] ?: return
        pendingRemoval = RemovedQuote(index, contractItemId)
        onPopupActionSelected(contractItemId, WatchlistLongPressPopupItem.REMOVE.id)
        stateFlow.value = stateFlow.value.copy(
            showRemovedSnackBar = RemovedItemSnackBar(rows[row].contractRow.instrumentDescription.companyName.orEmpty()),
        )
    }

    /**
     * Updates go to the UI thread, and only records with an indexed row are applied. notify is
     * true, so the list is republished through scheduleFlush rather than at once.
     */
    override fun onRecordUpdate(
        record: Record,
        sortingSnapshotRecord: Record,
        change: RecordChange?,
        useSnapshot: Boolean
    ) {
        BaseUIUtil.runOnUi {
            val recordIndex = indexByRecord[record] ?: return@runOnUi
            updateRow(rows[recordIndex], record, sortingSnapshotRecord, change, useSnapshot, true)
        }
    }

    /**
     * Each row whose id is listed gets a fresh random updateFlag in its logo data, so the
     * republished list carries changed row data for exactly those rows.
     */
    override fun onLogosLoaded(itemIds: List<String>) {
        rows.forEachIndexed { index, row ->
            if (itemIds.contains(row.contractRow.getId())) {
                rows[index].contractRow = rows[index].contractRow.let {
                    it.copy(
                        logoData = it.logoData.copy(
                            updateFlag = UUID.randomUUID().toString()
                        )
                    )
                }
            }
        }
        stateFlow.value = stateFlow.value.copy(
            listItems = buildItems(false),
        )
    }

    /**
     * A tap is handled as the CHART popup choice.
     */
    override fun onItemTapped(contractItemId: String) = onPopupActionSelected(contractItemId, WatchlistLongPressPopupItem.CHART.id)

    override fun getPopupItems(itemId: String): List<Any> {
        val record = ControlRegistry.instance().getRecord(itemId)

        return longPressPopup.buildPopupItems(record, screenType, quotePage)
    }

    override fun onPopupActionSelected(contractItemId: String, popupListItemId: String) {
        val record = ControlRegistry.instance().getRecord(contractItemId)
        container.showDetails(record, popupListItemId, quotePage)
    }

    /**
     * Each dismissal publishes a new event object. consumePopupDismissEvent clears it afterwards.
     */
    fun onPopupDismissed() {
        stateFlow.value = stateFlow.value.copy(popupDismissEvent = PopupDismissedEvent())
    }

    fun onRefresh() = container.onRefresh()

    override fun onEmptyAreaClicked() = container.onAddInstrument()

    /** The row's metric button: the screen switches all rows to the next metric. */
    override fun onActionClicked() = container.selectNextMetric()

    /**
     * Makes the next rebuildItems keep the current scrollRequest instead of creating a new one.
     */
    fun markPendingRefresh() {
        pendingRefresh = true
    }

    /**
     * Swaps the page and re-registers the change listener, but does not rebuild the rows itself.
     */
    fun setQuotePage(quotePageRef: QuotePage) {
        quotePage = quotePageRef
        subscribeQuotes()
    }

    /**
     * Initializers above this line that name quotePage read the constructor parameter, which is
     * the same object at construction.
     */
    var quotePage: QuotePage = quotePage
        private set

    var reloadScheduled = false

    /**
     * Reads the selected metric from stateFlow, so it must not run before stateFlow exists. The
     * metric's field is appended after the fixed ones.
     */
    private fun buildFields(): MktDataFields {
        val corrMetric = stateFlow.value.selectedMetric.correspondingMktDataFlag()
        return MktDataFields(
            *buildList<Int> {
                addAll(OrderConditionFields.fields())
                add(MktDataField.COMPANY_NAME)
                add(MktDataField.LAST_PRICE)
                add(MktDataField.CHANGE)
                add(MktDataField.CHANGE_PERCENT)
                add(MktDataField.MARKET_CAP)
                add(MktDataField.MARKET_STATUS)
                add(MktDataField.CLOSE_PRICE)
                add(MktDataField.PRICE_DIRECTION)
                add(MktDataField.LOGO)
                add(MktDataField.CLARIFICATION)
                add(corrMetric)
            }.toIntArray())
    }

    /**
     * Returns the list in a fixed order: contract rows, then the add instrument item if shown,
     * then the footer, then the clarifications. For 3 rows, a visible add button and 1
     * clarification, that gives 6 items: rows at 0–2, the button at 3, the footer at 4 and the
     * clarification at 5. An empty row list gives an empty result with no footer. With
     * recordsIndex true, both index maps are refilled and the updater is refreshed.
     */
    private fun buildItems(recordsIndex: Boolean): List<ISimplifiedWatchlistItem> {
        val result = mutableListOf<ISimplifiedWatchlistItem>()
        if (recordsIndex) {
            recordsByIndex.clear()
            indexByRecord.clear()
        }
        rows.forEachIndexed { recordIndex, row ->
            result.add(row.contractRow)
            if (recordsIndex) {
                val record = ControlRegistry.instance().getRecord(row.contractRow.getId())
                recordsByIndex[recordIndex] = record
                indexByRecord[record] = recordIndex
            }
        }

        if (recordsIndex) {
            viewPortUpdater.refresh()
        }

        if (rows.isNotEmpty()) {
            if (stateFlow.value.showAddInstrumentButton) {
                addInstrumentItem?.let { result.add(it) }
            }
            result.add(footerItem)

            result.addAll(clarificationItems.values)
        }
        return result
    }

    /**
     * rebuildItems always reindexes. Passing false only keeps the previous scroll request instead
     * of creating a new one.
     */
    fun rebuildItemsSilently() = rebuildItems(recordsIndex = false)

    /**
     * Dragging is allowed exactly when the REMOVE popup action is allowed for the record.
     */
    override fun canDrag(contractItemId: String): Boolean {
        val record = ControlRegistry.instance().getRecord(contractItemId)
        return WatchlistLongPressPopupItem.REMOVE.allowed(record, quotePage, screenType)
    }

    /**
     * Dismissing is allowed exactly when the CHART popup action is allowed for the record.
     */
    override fun canDismiss(contractItemId: String): Boolean {
        val record = ControlRegistry.instance().getRecord(contractItemId)
        return WatchlistLongPressPopupItem.CHART.allowed(record, quotePage, screenType)
    }

    /**
     * Existing holders are reused by contract id, so values already received survive a reload. New
     * holders start empty and are filled from the record's sorting snapshot without a flush.
     * Holders left over in currentById belong to contracts no longer on the page, and their
     * clarifications are released. If a contract id appears twice, the second occurrence gets a
     * new holder, and indexByRecord ends up pointing at the later row.
     */
    private fun rebuildItems(recordsIndex: Boolean = true) {
        val currentById = rows.associateBy { it.contractRow.getId() }.toMutableMap()
        val newRows = ArrayList<RowHolder>()

        for (item in quotePage.contracts) {
            if (item.isDisabled) continue
            val conId = item.conidKey
            // The page item's cached data goes into the record before any new row is built from
            // that record.
            ControlRegistry.instance().getRecord(conId).setCachedData(item.cachedData)

            val row = (currentById.remove(conId) ?: run {
                val contractRow = SimplifiedWatchlistRowData.createEmpty(
                    conId,
                    SecType.fromCode(item.secType),
                    item.contractId
                )
                RowHolder(
                    contractRow = contractRow,
                    quotePersistentItem = item,
                    lastPrice = null,
                    marketCap = null,
                    changePercent = null,
                    changePrice = null
                ).also {
                    val record = ControlRegistry.instance().getRecord(it.contractRow.getId())
                    updateRow(it, record, record.sortingSnapshotRecord, null, true, false)
                }
            })

            newRows.add(row)
        }

        rows = newRows
        // Applies the current sort at once and also arms the deferred resort for values that
        // arrive later.
        sortRowsIfNeeded()
        scheduleDeferredSort()
        removeClarifications(currentById.values)

        val items = buildItems(true)
        // A fresh scroll request is made only for an indexed rebuild that has neither a pending
        // refresh nor a pending restored selection. Otherwise the existing request is kept.
        val scrollRequest = when {
            recordsIndex && !pendingRefresh && pendingSelectConId == null -> SimplifiedWatchlistHelper()
            else -> stateFlow.value.scrollRequest
        }

        // Rows come first in items, so the found index equals the row position. If the restored
        // contract is not listed, for example because it is disabled, the anchor is null.
        val pendingSelectionAnchor = pendingSelectConId?.let { selectedConId ->
            items.indexOfFirst { item ->
                item.itemType == ISimplifiedWatchlistItem.ItemType.CONTRACT &&
                    (item as? SimplifiedWatchlistRowData)?.getId() == selectedConId
            }.takeIf { it != -1 }?.let { ItemIndex(it) }
        }

        // Both flags apply to one rebuild only.
        pendingRefresh = false
        pendingSelectConId = null

        stateFlow.value = stateFlow.value.copy(
            listItems = items,
            isEmpty = rows.isEmpty(),
            showGuidelines = QuotePageUtils.showGuidelines(quotePage),
            showGuidelinesBrandLabel = QuotePageUtils.showGuidelinesBrandLabel(quotePage),
            scrollRequest = scrollRequest,
            pendingSelectionAnchor = pendingSelectionAnchor,
        )
        container.onUpdate()
    }

    /**
     * The type keys are copied first because the owner map changes inside the loop. A type's entry
     * is removed once the map no longer holds that type.
     */
    private fun removeClarifications(itemsToRemove: Collection<RowHolder>) {
        val types = clarificationOwners.keys.toList()

        itemsToRemove.forEach { row ->
            types.forEach { clarificationType ->
                MultiMapUtils.remove(clarificationOwners, clarificationType, row.contractRow.getId())
                if (!clarificationOwners.containsKey(clarificationType)) {
                    clarificationItems.remove(clarificationType)
                }
            }
        }
    }

    /**
     * Set by a swipe and read by scrollToPendingRow. It is never cleared, so later calls still
     * refer to the last swiped contract.
     */
    private var pendingRemoval: RemovedQuote? = null

    private var pendingRefresh = false
    private var pendingSelectConId: String? = null

    // Puts the last removed quote back at its former position
    fun scrollToPendingRow() {
        // Nothing is added when the page is full or the contract is already back. The old position
        // is clamped to the current size: a contract removed at 7 from a page now holding 4 goes
        // in at 4, the end.
        val pendingRemoval = pendingRemoval ?: return
        val quoteItems = quotePage.contracts
        if (quoteItems.size >= QuotePage.MAX_ITEMS) return
        if (quoteItems.any { it.conidKey == pendingRemoval.conIdEx }) return
        val targetIndex = pendingRemoval.index.coerceIn(0, quoteItems.size)
        quotePage.contracts.add(
            targetIndex,
            QuotePersistentItem(ConidExchange(pendingRemoval.conIdEx))
        )
        container.rowsProvider.notifyPagesChanged()
        // The next rebuild selects this contract through pendingSelectionAnchor instead of making
        // a new scroll request.
        pendingSelectConId = pendingRemoval.conIdEx
    }

    /**
     * These consume methods clear a field on the current state object in place without emitting a
     * new value, so collectors are not notified of the clearing.
     */
    fun consumeScrollRequest() {
        stateFlow.value.scrollRequest = null
    }

    fun consumeSelectionAnchor() {
        stateFlow.value.pendingSelectionAnchor = null
    }

    fun consumePopupDismissEvent() {
        stateFlow.value.popupDismissEvent = null
    }

    fun consumeRemovedSnackBar() {
        stateFlow.value.showRemovedSnackBar = null
    }

    /**
     * Collects the screen's settings. Only a change of metric updates selectedMetric and
     * isSortActive and rebuilds currentFields. After the collector starts, the rows are refreshed
     * once.
     */
    fun startObserving() {
        if (isObserving) return
        isObserving = true
        subscriptionJob = scope.launch {
            container.adapter.collect { settings ->
                if (stateFlow.value.selectedMetric != settings.selectedMetric) {
                    if (isReordering) {
                        viewPortUpdater.pause()
                    }

                    sortState?.type.let { type ->
                        stateFlow.value = stateFlow.value.copy(
                            selectedMetric = settings.selectedMetric,
                            isSortActive = type != null && type.isMetricSort() == false || type == settings.selectedMetric.correspondingSimplifiedWatchlistSortType(),
                        )
                    }
                    currentFields = buildFields()
                    if (isReordering) {
                        viewPortUpdater.resume()
                    }
                }
            }
        }
        refreshRows()
    }

    /**
     * Cancels the settings collection. Later deferred resorts then do nothing until observing
     * starts again.
     */
    fun stopObserving() {
        if (!isObserving) return
        isObserving = false
        subscriptionJob?.cancel()
        subscriptionJob = null
    }

    fun startViewPortUpdates() {
        viewPortUpdater.start()
        isReordering = true
    }

    /**
     * Clears the data shown in every row and republishes, so stale prices do not remain once
     * updates stop.
     */
    fun stopViewPortUpdates() {
        viewPortUpdater.stop()
        rows.forEach { row ->
            row.contractRow = row.contractRow.clearData()
        }
        stateFlow.value = stateFlow.value.copy(
            listItems = buildItems(false),
        )
        isReordering = false
    }

    /**
     * Null means page order. Otherwise it is the type and direction last loaded from or saved to
     * WatchlistSort.
     */
    private var sortState: WatchlistSort.State? = null
    /**
     * Fills every row from its record's sorting snapshot without flushing, then picks up a saved
     * sort change, which republishes the list, and arms the deferred resort.
     */
    fun refreshRows() {
        rows.forEach { row ->
            val record = ControlRegistry.instance().getRecord(row.contractRow.getId())
            updateRow(row, record, record.sortingSnapshotRecord, null, true, false)
        }
        syncSortState()
        scheduleDeferredSort()
    }

    /**
     * When a row is refreshed from a record, the contract row is rebuilt from the chosen source.
     * The four value strings keep their last value and are overwritten only by values that pass
     * Logger.isNotNull, so a partial update does not blank the sort keys. Any clarification type
     * on the record registers the row as an owner and requests the text, with the listener as
     * receiver. The long-press popup is refreshed in every case.
     */
    private fun updateRow(
        row: RowHolder,
        record: Record,
        sortingSnapshotRecord: Record,
        change: RecordChange?,
        useSnapshot: Boolean,
        notify: Boolean
    ) {
        val source = if (useSnapshot) sortingSnapshotRecord else record
        // An invalid record, or one whose known type is not supported in the watchlist, takes the
        // removal branch. An unknown type is kept.
        if (!source.isInvalid() && (SecType.isSupportedInWatchlist(source.secType()) || !SecType.isKnownType(source.secType()))) {
            val current = row.contractRow
            row.contractRow = if (useSnapshot) current.updateSorting(source) else current.updateFromRecord(source)
            row.quotePersistentItem.update(source)
            source.lastPrice().let {
                if (Logger.isNotNull(it)) {
                    row.lastPrice = it
                }
            }
            source.marketCap().let {
                if (Logger.isNotNull(it)) {
                    row.marketCap = it
                }
            }
            source.changePercent().let {
                if (Logger.isNotNull(it)) {
                    row.changePercent = it
                }
            }
            source.changePrice().let {
                if (Logger.isNotNull(it)) {
                    row.changePrice = it
                }
            }
            source.clarificationType()?.let { clarificationCode ->
                MultiMapUtils.put(clarificationOwners, clarificationCode, row.contractRow.getId())
                ContractClarificationManager.instance().request(
                    clarificationCode,
                    ContractClarificationOrigin.CONTRACT_LIST,
                    null,
                    null,
                    null,
                    null,
                    clarificationListener
                )
            }
            if (notify) {
                scheduleFlush()
            }
        } else {
            // The contract can no longer be shown, so it leaves the page
            BaseTwsPlatform.post {
                quotePage.removeContract(row.quotePersistentItem)
                container.rowsProvider.notifyPagesChanged()
                rebuildItems(recordsIndex = true)
            }
        }
        longPressPopup.refresh()
    }

    private var flushScheduled = false

    // Collects row updates arriving close together into one list update
    fun scheduleFlush() {
        if (flushScheduled) return
        flushScheduled = true
        BaseTwsPlatform.postDelayed({
            stateFlow.value = stateFlow.value.copy(
                listItems = buildItems(false),
            )
            flushScheduled = false
        }, 75L)
    }

    /**
     * Does nothing when the saved sort equals the held one. A cleared sort rebuilds the rows in
     * page order. A new sort sets the flags, reorders the rows and publishes a reindexed list with
     * a scroll request.
     */
    fun syncSortState() {
        val newState = WatchlistSort.load(quotePage)
        if (newState != sortState) {
            this.sortState = newState
            if (newState == null) {
                stateFlow.value = stateFlow.value.copy(
                    isSortActive = false,
                )
                rebuildItems(recordsIndex = true)
            } else {
                stateFlow.value = stateFlow.value.copy(
                    isSortActive = !newState.type
                        .isMetricSort() || newState.type == stateFlow.value.selectedMetric.correspondingSimplifiedWatchlistSortType(),
                    isAscendingOrder = newState.ascending,
                    isMetricSort = newState.type.isMetricSort(),
                )
                sortRowsIfNeeded()
                stateFlow.value = stateFlow.value.copy(
                    listItems = buildItems(true),
                    scrollRequest = SimplifiedWatchlistHelper(),
                )
            }
        }
    }

    /**
     * A linear pass looks for the first adjacent pair out of order, and the rows are sorted only
     * if one is found. With values 1, 3, 2 ascending, the pair (3, 2) triggers the sort. With no
     * sort, or with zero or one rows, it returns false, because the range is then empty.
     */
    fun sortRowsIfNeeded(): Boolean {
        return sortState?.let { newState ->
            val comparator = newState.type.comparator(newState.ascending)
            var needsSorting = false
            for (i in 0 until rows.size - 1) {
                if (comparator.compare(rows[i], rows[i + 1]) > 0) {
                    needsSorting = true
                    break
                }
            }
            if (needsSorting) {
                rows.sortWith(comparator)
            }
            needsSorting
        } ?: false
    }

    private val handler = Handler(Looper.getMainLooper())

    private val refreshRunnable = Runnable {
        this.resortIfNeeded()
    }

    /**
     * Each call removes the pending resort and schedules a new one, so a burst of calls leads to
     * one resort 1.5 s after the last call.
     */
    fun scheduleDeferredSort() {
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 1500L)
    }

    /**
     * Sorting changes row positions, so the list is republished with reindexed records and a
     * scroll request.
     */
    fun resortIfNeeded() {
        if (!isObserving) return
        if (sortRowsIfNeeded()) {
            stateFlow.value = stateFlow.value.copy(
                listItems = buildItems(true),
                scrollRequest = SimplifiedWatchlistHelper(),
            )
        }
    }

    // Same column tapped again: ascending turns descending, descending clears the sort
    fun toggleSortState(metricSort: Boolean) {
        val sortStateLocal = sortState
        val selectedMetric = stateFlow.value.selectedMetric
        // The same kind of sort, already active, is stepped onward. Anything else starts a new
        // ascending sort.
        if (sortStateLocal != null && stateFlow.value.isSortActive && stateFlow.value.isMetricSort == metricSort) {
            if (sortStateLocal.ascending) {
                sortState = sortStateLocal.copy(ascending = false)
                stateFlow.value = stateFlow.value.copy(
                    isAscendingOrder = false,
                    scrollRequest = SimplifiedWatchlistHelper(),
                )
            } else {
                // With the sort cleared, rebuildItems puts the rows back in page order, and the
                // cleared state is saved before returning.
                sortState = null
                stateFlow.value = stateFlow.value.copy(
                    isSortActive = false,
                )
                rebuildItems(recordsIndex = true)
                publishSortState()
                return
            }

        } else {
            // A metric sort uses the selected metric's sort type. Otherwise the rows sort by
            // instrument. A new sort always starts ascending.
            sortState = WatchlistSort.State(
                if (metricSort) selectedMetric.correspondingSimplifiedWatchlistSortType() else SortType.INSTRUMENT,
                true
            )
            stateFlow.value = stateFlow.value.copy(
                isSortActive = true,
                isAscendingOrder = sortState?.ascending ?: false,
                isMetricSort = metricSort,
                scrollRequest = SimplifiedWatchlistHelper(),
            )
        }
        sortRowsIfNeeded()
        stateFlow.value = stateFlow.value.copy(
            listItems = buildItems(true),
            scrollRequest = SimplifiedWatchlistHelper(),
        )
        publishSortState()
    }

    /**
     * Saves a copy of the held sort for the page, or null when the rows are unsorted.
     */
    private fun publishSortState() {
        val savedState = sortState?.let {
            WatchlistSort.State(
                it.type,
                it.ascending
            )
        }
        WatchlistSort.save(quotePage, savedState)
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must come after the handler,
     * the updater and the pending flags it reaches through rebuildItems. The list is built first,
     * then the page's change listener is attached.
     */
    init {
        rebuildItems()
        subscribeQuotes()
    }

    /**
     * INSTRUMENT sorts by company name, and a name that Logger.isNull flags counts as missing. The
     * other types parse the row's stored value string to a Double.
     */
    enum class SortType {
        INSTRUMENT {
            override fun getComparableValueForSort(wrapper: RowHolder): String? {
                val companyName = wrapper.contractRow.instrumentDescription.companyName
                return if (Logger.isNull(companyName)) null else companyName
            }

            override fun isMetricSort(): Boolean = false
        },
        LAST_PRICE {
            override fun getComparableValueForSort(wrapper: RowHolder): Double? {
                return NumberUtils.parseDouble(wrapper.lastPrice)
            }
        },
        MARKET_CAPITALIZATION {
            override fun getComparableValueForSort(wrapper: RowHolder): Double? {
                return NumberUtils.parseDouble(wrapper.marketCap)
            }
        },
        CHANGE_PERCENT {
            override fun getComparableValueForSort(wrapper: RowHolder): Double? {
                return NumberUtils.parseDouble(wrapper.changePercent)
            }
        },
        CHANGE_PRICE {
            override fun getComparableValueForSort(wrapper: RowHolder): Double? {
                return NumberUtils.parseDouble(wrapper.changePrice)
            }
        };

        abstract fun getComparableValueForSort(wrapper: RowHolder): Comparable<*>?

        open fun isMetricSort(): Boolean {
            return true
        }

        /**
         * compareValues from the Kotlin standard library orders null before any value. Descending
         * swaps the arguments rather than negating the result. The directed comparator is then
         * wrapped by ComparatorUtils.nullsLast with the same value extractor.
         */
        fun comparator(isAscending: Boolean): Comparator<RowHolder> {
            val comparator = Comparator { o1: RowHolder, o2: RowHolder ->
                val value1 = getComparableValueForSort(o1)
                val value2 = getComparableValueForSort(o2)
                compareValues(
                    value1,
                    value2
                )
            }
            val directedComparator = if (isAscending) {
                comparator
            } else {
                object : Comparator<RowHolder> {
                    override fun compare(o1: RowHolder, o2: RowHolder): Int =
                        comparator.compare(o2, o1)
                }
            }
            return ComparatorUtils.nullsLast(directedComparator) { getComparableValueForSort(it) }
        }
    }

    companion object

    /**
     * contractRow is replaced on every update. The four strings hold the last non-null values and
     * are read only as sort keys.
     */
    class RowHolder(
        var contractRow: SimplifiedWatchlistRowData,
        val quotePersistentItem: QuotePersistentItem,
        var lastPrice: String?,
        var marketCap: String?,
        var changePercent: String?,
        var changePrice: String?,
    )

    /**
     * index is the contract's position in quotePage.contracts when it was swiped, and conIdEx is
     * its contract id.
     */
    class RemovedQuote(val index: Int, val conIdEx: String)
}
