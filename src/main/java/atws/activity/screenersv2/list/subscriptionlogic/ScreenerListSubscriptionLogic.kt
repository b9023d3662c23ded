/*
 * Runs a screener results table: it works out the table's columns from screener metadata and the
 * listener's factor items, fetches the matching instruments with one POST snapshot request, and
 * then fills their rows from live market data. The constructor loads either predefined metadata or
 * saved screener details into the selector, locations, filters, factors and column descriptor
 * sets, then calls rebuildColumns. activate, userFilter, sortByColumn and
 * reloadIfSubscriptionChanged rebuild ScreenerSnapshotParams through fromLogic and call
 * startSnapshot, which clears the rows and sends the request keyed by its JSON body. On the main
 * thread, a successful response adds placeholder rows and indexes them in three maps, then starts
 * the subscription if startMarketData was called. Each record update then rebuilds that row's
 * cells and notifies the listener.
 */
package atws.activity.screenersv2.list.subscriptionlogic

import android.text.Html
import atws.activity.orders.orderconditions.ConditionMarketDataManager
import atws.activity.screenersv2.list.ScreenerFooterItem
import atws.activity.screenersv2.list.ScreenerRow
import atws.activity.screenersv2.list.subscriptionlogic.FactorSnapshotRequest.FactorItem
import atws.shared.ui.recyclertable.celladapter.DefaultTableCellWithTicker
import atws.shared.ui.recyclertable.celladapter.DynamicColumnData
import atws.shared.ui.recyclertable.celladapter.EmptyHeaderCell
import atws.shared.ui.recyclertable.celladapter.FactorMarginPlaceholder
import atws.shared.ui.recyclertable.celladapter.HeaderTableCell
import atws.shared.ui.recyclertable.celladapter.IColumnData
import atws.shared.ui.recyclertable.celladapter.InstrumentCell
import atws.shared.ui.recyclertable.celladapter.MarginPlaceholder
import atws.shared.ui.recyclertable.celladapter.PlaceholderCell
import atws.shared.ui.recyclertable.celladapter.RankCell
import atws.shared.ui.recyclertable.celladapter.TextCell
import atws.shared.ui.recyclertable.celladapter.TickerlessCell
import atws.shared.util.BaseUIUtil
import column.WebAppColumnsDescriptorWrapper
import column.WebAppColumnsDescriptorWrapper.ColumnDescriptor
import screenertable.ScreenerSnapshot as ColumnWidthData
import com.google.gson.GsonBuilder
import control.FeatureFlags
import control.FieldFilter
import control.Record
import factorinfo.FactorInfo
import columns.ActionBarConfig
import columns.ColumnIds
import resources.ResourceStrings
import selvetro.model.SavedScreenerDetailsResponse
import selvetro.ScreenerCategories
import selvetro.ScreenerFactors
import selvetro.ScreenerLocation
import selvetro.ScreenerManager
import selvetro.ScreenerType
import subscription.MarketDataSubscription
import tablecells.TableCellData
import app.partitions.CollectionUtils
import utils.RequestState
import utils.ResultCallback
import utils.TaggedLogger
import app.webdata.ConidListResponse
import app.webdata.FactorScoreResponse
import app.webdata.ScreenerCriteriaRequest
import app.webdata.SelectorRequest
import app.webdata.ApiRequest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import kotlin.properties.Delegates

/**
 * Serves as both record listener and flags provider for its own MarketDataSubscription, which
 * reads recordIndexes, staticFlags and dynamicFlags from it and calls onRecordUpdated back.
 */
class ScreenerListSubscriptionLogic(
    private val params: IScreenerListSubscriptionLogicParams
) : MarketDataSubscription.RecordListener, MarketDataSubscription.FlagsProvider {

  /**
   * Records whether the caller wants market data. The actual subscribe waits until a snapshot
   * finishes, so both startMarketData and onRequestCompleted check this flag.
   */
  private var subscribed = false
  private val logger: TaggedLogger = TaggedLogger("ScreenerListSubscriptionLogic")
  private val marketDataSubscription: MarketDataSubscription = MarketDataSubscription(params.getDataSource(), this, this)

  /**
   * The footer is kept out of rows so that row positions stay equal to the indexes stored in
   * recordToIndex. Only rowsWithFooter appends it.
   */
  private val footerRow = ScreenerFooterItem("GFIS")
  /**
   * rows and the three maps below are filled together per response record and cleared together in
   * clearState. For example, the third conid returned gets index 2 in recordToIndex and
   * indexToRecord.
   */
  private val rows = ArrayList<ScreenerRow>()
  private val recordToIndex = mutableMapOf<Record, Int>()
  private val conidToRecord = mutableMapOf<String, Record>()
  private val indexToRecord = mutableMapOf<Int, Record>()
  /**
   * This is a copy of the listener's items. syncSubscriptionItems compares it with a fresh list by
   * equality to decide whether the columns and request must change.
   */
  private var factorInfos: List<FactorInfo> = params.getListener().getItems()
  /**
   * Rebuilt in rebuildColumns as the extended flags plus each dynamic column's field id. It is
   * returned as dynamicFlags and filters updates in refreshRow.
   */
  private var marketDataFlags = ActionBarConfig()
  /**
   * Holds the chosen sort column. Its selectedScanner becomes customScannerSnapshotDirectionId in
   * fromLogic.
   */
  private var sortState = CustomCriteriaDataProvider()
  private val screenerState = ScreenerColumnState()

  /**
   * Both texts are set only when a snapshot completes and are reset to null by clearState.
   */
  var statusMessage: String? = null; private set
  var lastUpdateTime: String? = null; private set
  /**
   * JSON body of the most recent snapshot request. Responses whose body differs are treated as
   * stale and ignored.
   */
  private var pendingRequestKey: String? = null

  var listener: Listener? = null
    set(value) {
      field = value
    }

  private lateinit var selector: String
  private lateinit var locations: List<ScreenerLocation>

  /**
   * While inactive, a response that arrives is dropped and the state goes back to Queued, so the
   * next activate fetches again.
   */
  private var active = false

  /**
   * These lateinit lists are set by both load paths before rebuildColumns or fromLogic read them.
   * Reading them earlier throws.
   */
  private lateinit var implicitFilters: List<Filter>
  private lateinit var filtersFromInitialData: List<Filter>
  private lateinit var factorsFromInitialData: List<FactorItem>

  /**
   * Setting an equal value does nothing. Otherwise the request parameters are rebuilt, and the
   * snapshot is refetched only while active. fromLogic adds this filter last, and skips it if its
   * code is already used.
   */
  var userFilter: Filter? = null
    set(value) {
      if (value == field) {
        return
      }
      field = value
      this.snapshotRequest = ScreenerSnapshotParams.fromLogic(this)

      if (active) {
        startSnapshot()
      }
    }

  /**
   * Stays null when getSnapshotType yields null. startSnapshot then reports Failed.
   */
  private var snapshotRequest: ScreenerSnapshotParams? = null

  private lateinit var columnMktDataFlagList: ArrayList<Int>
  private lateinit var columnDataList: List<IColumnData>
  lateinit var columnWidthData: ColumnWidthData
    private set

  /**
   * The head and tail sets come from the selector's default columns in pollSelector. The extra
   * sets come from the initial data. rebuildColumns merges all four in a fixed order.
   */
  private lateinit var headColumnDescriptors: Set<ColumnDescriptor>
  private lateinit var tailColumnDescriptors: Set<ColumnDescriptor>
  private lateinit var extraHeadColumnDescriptors: Set<ColumnDescriptor>
  private lateinit var extraTailColumnDescriptors: Set<ColumnDescriptor>
  /**
   * Keyed by request body. An entry is removed on completion or failure even when that response is
   * stale.
   */
  private val pendingRequests = mutableMapOf<String, Boolean>()
  /**
   * Reading this before rebuildColumns has run throws. rebuildColumns sets it to 2, one for the
   * leading margin and one for the instrument column.
   */
  var pinnedColumnCount: Int by Delegates.notNull()

  /**
   * Filled only for factor snapshots and reset in clearState. refreshRow looks up its results by
   * conidExch.
   */
  private val columnEntryCache: ColorRankCalculator = ColorRankCalculator()

  var requestState: RequestState = RequestState.Queued
    private set

  /**
   * Casts params to the concrete class matching its item type. A params object whose getItemType
   * disagrees with its class fails the cast.
   */
  init {
    when (params.getItemType()) {
      IScreenerListSubscriptionLogicParams.ItemType.FROM_PREDEFINED_METADATA -> {
        val typedParams = params as FromPredefinedMetadataParams
        loadPredefinedMetadata(typedParams)
      }

      IScreenerListSubscriptionLogicParams.ItemType.FROM_SAVED_SCREENER_DETAILS_RESPONSE -> {
        val typedParams = params as FromSavedScreenerDetailsParams
        loadSavedScreenerDetails(typedParams)
      }
    }
  }

  /**
   * Builds a new list on each read, with every row first and the footer always last.
   */
  val rowsWithFooter: List<Any>
    get() = ArrayList<Any>().apply {
      addAll(rows)
      add(footerRow)
    }

  /**
   * Loads a predefined screener. Scanner columns carrying a factor id and value become factors and
   * head columns. The others become tail columns and may register filter sort columns.
   */
  private fun loadPredefinedMetadata(params: FromPredefinedMetadataParams) {

    // selector
    selector = params.scannerData.name()[0].name()
    // The selector is the first name entry. Predefined selvetro carry no initial filters, only
    // implicit ones.
    locations = params.scannerData.locations()
    // In fromLogic these implicit filters come after the factor-info filters, so a factor info
    // that sets the same code wins.
    implicitFilters = params.scannerData.filters().map { Filter(code = it.code(), value = it.value()) }
    filtersFromInitialData = emptyList()
    // Runs before rebuildColumns because it fills the head and tail descriptor sets.
    pollSelector(selector)

    // resolve columns
    val headColumnDescriptors = LinkedHashSet<ColumnDescriptor>()
    val extraTailColumnDescriptors = LinkedHashSet<ColumnDescriptor>()
    val factors = mutableListOf<FactorItem>()
    CollectionUtils.forEachItem(params.scannerData.columns()) {
      collectSnapshotColumn(factors, headColumnDescriptors, extraTailColumnDescriptors, it)
    }
    // Copies each collected factor into a new FactorItem with the same id and value.
    factorsFromInitialData = factors.map { FactorItem(id = it.id, value = it.value) }

    this.extraHeadColumnDescriptors = emptySet()
    // In this path all collected columns go to extraTail, factor columns first, and extraHead
    // stays empty. The saved-details path does the reverse.
    this.extraTailColumnDescriptors = LinkedHashSet<ColumnDescriptor>().apply {
      addAll(headColumnDescriptors)
      addAll(extraTailColumnDescriptors)
    }
    rebuildColumns()

    // The screenerId was set by collectSnapshotColumn while columns were being collected, if any
    // column carried a selector code or value.
    screenerState.screenerId?.let {
      sortState.selectScannerSortId(it)
    }
  }

  /**
   * Loads a saved screener. It takes sort columns from screener and filter metadata and display
   * columns from filter and factor definitions. Every saved filter and factor is kept, even
   * without a definition.
   */
  private fun loadSavedScreenerDetails(params: FromSavedScreenerDetailsParams) {
    val details = params.savedScreenerDetailsResponse
    // Throws IllegalArgumentException for details that isSupported rejects, so callers should
    // check isSupported first.
    require(isSupported(details)) { "Provided saved screener details must be supported" }

    this.selector = details.selector().name()
    this.locations = details.locations()
    this.implicitFilters = emptyList()
    pollSelector(selector)

    val screenerManager = ScreenerManager.getInstance()
    val selectorRequest = ScreenerManager.SELECTOR_REQUEST
    val metadata = screenerManager.requireCustomSelvetroMetadataByMetadataRequest(selectorRequest)

    val assetClass = ScreenerManager.PREDEFINED_REQUEST
    val assetClassMetadata =
      screenerManager.requirePredefinedScreenerDataByMetadataRequest(assetClass)

    val factorsMetadata = screenerManager.requirePredefinedFactorsByMetadataRequest(SelectorRequest(details.selector()))

    // Prefers the id stored in the details. Otherwise it falls back to the predefined metadata's
    // screener for this selector, which may also be null.
    val screenerId = details.screenerId() ?: assetClassMetadata.getScreenerIdForSelector(selector)?.screenerId()

    val screenerType = ScreenerType.fromDetailsResponse(details)

    val headColumnDescriptors = LinkedHashSet<ColumnDescriptor>()
    val tailColumnDescriptors = LinkedHashSet<ColumnDescriptor>()

    screenerState.screenerId = screenerId

    // get sort columns
    if (screenerType == ScreenerType.STANDARD) {
      if (screenerId != null) {
        metadata.getScreenerById(screenerId)?.columns()?.forEach { columnDescriptorIDTitle ->
          tailColumnDescriptors.add(columnDescriptorIDTitle.id())
        }

        metadata.getColumnMetadata(screenerId)?.let { screenerColumn ->
          val descriptor = screenerColumn.columnDescriptor()
          if (descriptor != null) {
            screenerState.addFilterColumn(descriptor.id(), screenerColumn.columnId(), screenerColumn.title(), screenerColumn.isAscending() == true)
          }
        }
      }
    }

    // Each saved filter becomes a Filter whether or not a definition exists. A definition only
    // contributes columns and, for STANDARD screeners, a sort column.
    filtersFromInitialData = details.filters().map { detailFilterItem ->
      metadata.getFilterDefinition(detailFilterItem.code())?.let { filterDefinition ->
        // only the first accepted column of a filter becomes a sort column
        var sortColumnAdded = false
        filterDefinition.columns().forEach { column ->
          column.columnDescriptor()?.let {
            // The flag turns true only when addFilterColumn accepts the column. An excluded column
            // or one whose item cannot be created lets the next column try.
            if (screenerType == ScreenerType.STANDARD && !sortColumnAdded) {
              sortColumnAdded = screenerState.addFilterColumn(it.id(), column.columnId(), column.title(), column.isAscending() == true)
            }

            tailColumnDescriptors.add(it)
          }
        }
      }

      Filter(code = detailFilterItem.code(), value = detailFilterItem.value())
    }

    // Factor definitions add display columns to the head set, and each saved factor is kept as a
    // FactorItem.
    factorsFromInitialData = details.factors().map { detailFactorItem ->
      factorsMetadata.getDefinition(detailFactorItem.id())?.let {
        it.columns().forEach { columnDescriptor ->
          headColumnDescriptors.add(columnDescriptor)
        }
      }
      FactorItem(id = detailFactorItem.id(), value = detailFactorItem.value())
    }

    // The order here is factor columns first, then filter and screener columns. Duplicates keep
    // their first position in the LinkedHashSet.
    this.extraHeadColumnDescriptors = LinkedHashSet<ColumnDescriptor>().apply {
      addAll(headColumnDescriptors)
      addAll(tailColumnDescriptors)
    }
    this.extraTailColumnDescriptors = emptySet()
    rebuildColumns()

    if (screenerId != null) {
      sortState.selectScannerSortId(screenerId)
    }
  }

  /**
   * Sets the head and tail descriptor sets from the default column entry whose name equals the
   * selector's asset class name. first throws NoSuchElementException if there is no such entry.
   */
  private fun pollSelector(selector: String) {
    val selectorRequest = ScreenerManager.SELECTOR_REQUEST
    val metadata =
      ScreenerManager.getInstance().requireCustomSelvetroMetadataByMetadataRequest(selectorRequest)

    val assetClass = metadata.requireAssetClassForSelector(selector)
    val defaultColumns = metadata.defaultColumns().first { it.name() == assetClass.name().name() }
    headColumnDescriptors = defaultColumns.headColumns().toSet()
    tailColumnDescriptors = defaultColumns.tailColumns().toSet()
  }

  val hasNoRows: Boolean
    get() = rows.isEmpty()

  /**
   * Refetches only when the listener's items changed. It does not check active.
   */
  fun reloadIfSubscriptionChanged() {
    if (syncSubscriptionItems()) {
      snapshotRequest = ScreenerSnapshotParams.fromLogic(this)
      startSnapshot()
    }
  }

  /**
   * A request in flight keeps running. When its result arrives it is discarded and the state
   * becomes Queued.
   */
  fun deactivate() {
    active = false
  }

  /**
   * Parameters are rebuilt only if the items changed or none exist yet, but startSnapshot runs
   * every time. An identical body that is still pending is not sent again.
   */
  fun activate() {
    active = true

    if (syncSubscriptionItems() || snapshotRequest == null) {
      snapshotRequest = ScreenerSnapshotParams.fromLogic(this)
    }

    startSnapshot()
  }

  /**
   * Subscribes at once only when rows already exist. Otherwise onRequestCompleted subscribes after
   * filling them.
   */
  fun startMarketData() {
    subscribed = true
    if (requestState == RequestState.Finished) {
      marketDataSubscription.subscribe()
    }
  }

  fun stopMarketData() {
    subscribed = false
    marketDataSubscription.unsubscribe()
  }

  /**
   * Ignores stale keys. An inactive screen goes back to Queued instead of showing Failed, so that
   * reactivating retries.
   */
  private fun onRequestFailed(requestKey: String) {
    pendingRequests.remove(requestKey)
    if (requestKey != pendingRequestKey) {
      return
    }

    if (!active) {
      requestState = RequestState.Queued
      return
    }

    requestState = RequestState.Failed
    listener?.onStateChanged()
  }

  /**
   * Applies results only for the current key while active. onSuccess fills rows and maps before
   * subscribing, so recordIndexes is populated when market data starts.
   */
  private fun onRequestCompleted(requestKey: String, instrumentCount: Int, totalMatches: Int, onSuccess: () -> Unit) {
    pendingRequests.remove(requestKey)
    if (requestKey != pendingRequestKey) {
      return
    }

    if (!active) {
      requestState = RequestState.Queued
      return
    }

    onSuccess()

    if (subscribed) {
      marketDataSubscription.subscribe()
    }

    // The status string is formatted with the returned instrument count and the total matches, for
    // example 50 and 1200.
    statusMessage = ResourceStrings.getString(2132085128, instrumentCount, totalMatches)
    // The last-update text carries the local time of completion formatted as HH:mm:ss.
    val formattedTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault()))
    lastUpdateTime = ResourceStrings.getString(2132083878, formattedTime)

    requestState = RequestState.Finished
    listener?.onStateChanged()
  }

  fun refreshSnapshot() {
    startSnapshot()
  }

  /**
   * Returns the live map rather than a copy, so the subscription sees the current rows.
   */
  override fun recordIndexes(): Map<Record, Int> =
    this.recordToIndex

  /**
   * Sends the current snapshot request. The two feature flags short-circuit to a fixed Finished or
   * Failed state without any request. A missing request also reports Failed.
   */
  fun startSnapshot() {
    if (FeatureFlags.FORCE_SNAPSHOT_FINISHED.isEnabled(true)) {
      requestState = RequestState.Finished
      listener?.onStateChanged()
      return
    }

    if (FeatureFlags.FORCE_SNAPSHOT_FAILED.isEnabled(true)) {
      requestState = RequestState.Failed
      listener?.onStateChanged()
      return
    }

    val snapshotRequest = this.snapshotRequest
    if (snapshotRequest == null) {
      logger.warn("Snapshot cannot be started: no snapshot request found")
      requestState = RequestState.Failed
      listener?.onStateChanged()
      return
    }

    val factors = snapshotRequest.factors
    val snapshotType = snapshotRequest.snapshotType
    // The serialized body serves both as the request payload and as the dedup key. For custom
    // scanner snapshots the !! throws if no direction id was resolved.
    val body = when (snapshotType) {

      SnapshotType.CUSTOM_SCANNER_SNAPSHOT -> {
        GsonBuilder()
          .create()
          .toJson(
            CustomScannerSnapshotRequest(
              snapshotRequest.selector,
              snapshotRequest.locations,
              snapshotRequest.customScannerSnapshotDirectionId!!,
              snapshotRequest.filters
            )
          )
      }

      SnapshotType.FACTOR_SNAPSHOT ->
        GsonBuilder()
          .create()
          .toJson(
            FactorSnapshotRequest(
              snapshotRequest.selector,
              snapshotRequest.locations,
              factors,
              snapshotRequest.filters
            )
          )
    }

    // the same request body is not sent again while it is pending
    if (pendingRequests.containsKey(body)) {
      // An identical body is still in flight but is not current, for example after switching away
      // and back. It is adopted as current, rows are cleared, and its pending response will then
      // pass the key check.
      if (pendingRequestKey != body) {
        pendingRequestKey = body
        requestState = RequestState.Ongoing
        listener?.onStateChanged()
        marketDataSubscription.unsubscribe()
        clearState()
      }
      return
    }

    // Marks the body pending and current before sending, so later identical calls take the branch
    // above.
    pendingRequests[body] = true
    pendingRequestKey = body
    requestState = RequestState.Ongoing
    listener?.onStateChanged()

    // Unsubscribing and clearing before sending keeps old rows from receiving updates while the
    // new list loads.
    marketDataSubscription.unsubscribe()
    clearState()

    // The request has no query parameters. Only the JSON body is posted.
    val request = object : ApiRequest {
      override fun params(): Map<String, String>? = null
      override fun body(): String = body
      override fun method(): String = "POST"
    }

    when (snapshotRequest.snapshotType) {
      SnapshotType.CUSTOM_SCANNER_SNAPSHOT -> {
        ScreenerManager.getInstance().requestCustomScannerSnapshot(
          request,
          object : ResultCallback<ConidListResponse> {
            override fun onError(message: String?) {
              // Both callbacks hop to the main thread, so all row, map and state changes happen
              // there.
              BaseUIUtil.runOnMainThread {
                onRequestFailed(body)
              }
            }

            override fun onSuccess(result: ConidListResponse) {
              BaseUIUtil.runOnMainThread {
                onRequestCompleted(body, result.getConids().size, result.getTotal()) {
                  val records = result.getConids()
                  records.forEach { record ->
                    val conidExch = conidExchOf(record)

                    // Each row starts with one placeholder cell per column, each with a random id.
                    // Real cells arrive later through refreshRow.
                    rows.add(
                      ScreenerRow(
                        conidExch,
                        columnDataList.map { PlaceholderCell(UUID.randomUUID().toString()) },
                        null,
                        ResourceStrings.getDimensionPixelSize(2131166871)
                      )
                    )
                    // The index is the row just added, keeping rows and both index maps aligned.
                    recordToIndex[record] = rows.lastIndex
                    indexToRecord[rows.lastIndex] = record
                    conidToRecord[conidExch] = record
                  }
                }
              }
            }
          }
        )
      }
      SnapshotType.FACTOR_SNAPSHOT -> {
        ScreenerManager.getInstance().requestFactorSnapshot(
          request,
          object : ResultCallback<FactorScoreResponse> {
            override fun onError(message: String?) {
              BaseUIUtil.runOnMainThread {
                onRequestFailed(body)
              }
            }

            override fun onSuccess(result: FactorScoreResponse) {
              BaseUIUtil.runOnMainThread {
                onRequestCompleted(body, result.getScores().size, result.getTotal()) {
                  val snapshotResult = result
                  // Colour ranks are computed before rows are built. refreshRow later reads them
                  // per conidExch.
                  columnEntryCache.computeColorRanks(snapshotResult, factors)
                  snapshotResult.getScores().forEach { fullQuote ->
                    val record = fullQuote.record
                    val conidExch = conidExchOf(record)

                    rows.add(
                      ScreenerRow(
                        conidExch,
                        columnDataList.map { PlaceholderCell(UUID.randomUUID().toString()) },
                        null,
                        ResourceStrings.getDimensionPixelSize(2131166873)
                      )
                    )
                    recordToIndex[record] = rows.lastIndex
                    indexToRecord[rows.lastIndex] = record
                    conidToRecord[conidExch] = record
                  }
                }
              }
            }
          }
        )
      }
    }
  }

  /**
   * Row rebuilding is posted to the main thread, where rows and the maps are otherwise changed.
   */
  override fun onRecordUpdated(record: Record, sortingSnapshotRecord: Record, fieldFilter: FieldFilter?, useSortingSnapshot: Boolean) {
    BaseUIUtil.runOnMainThread {
      refreshRow(fieldFilter, useSortingSnapshot, sortingSnapshotRecord, record)
    }
  }

  interface ItemsSource {
    fun getItems(): List<FactorInfo>
  }

  interface Listener {
    fun onRowUpdated()
    fun onStateChanged()
  }

  /**
   * Does nothing for a blank name or until a snapshot has finished. The saved criteria are the
   * current request's selector, locations, direction id, filters and factors.
   */
  fun saveScreener(displayName: String?) {
    if (displayName.isNullOrBlank()) {
      return
    }

    val requestState = this.requestState
    val snapshotRequest = this.snapshotRequest
    if (requestState != RequestState.Finished || snapshotRequest == null) {
      return
    }

    ScreenerManager.getInstance().saveScreener(
      displayName,
      ScreenerCriteriaRequest(snapshotRequest.selector),
      snapshotRequest.locations.map { ScreenerLocation(it) },
      snapshotRequest.customScannerSnapshotDirectionId,
      snapshotRequest.filters.map { SavedScreenerDetailsResponse.FilterEntry(it.code, it.value) },
      snapshotRequest.factors.map { ScreenerFactors.FactorEntry(it.id, it.value) }
    )
  }

  /**
   * Resets the status texts, rows, all three index maps and the colour rank cache together, so
   * they never disagree.
   */
  private fun clearState() {
    statusMessage = null
    this.lastUpdateTime = null

    rows.clear()
    conidToRecord.clear()
    indexToRecord.clear()
    recordToIndex.clear()

    columnEntryCache.reset()
  }

  /**
   * Returns the custom scanner direction id of the current request, and only once a snapshot has
   * finished.
   */
  fun getRequestStateFinishedLastUpdate(): String? {
    return if (requestState == RequestState.Finished) {
      snapshotRequest?.customScannerSnapshotDirectionId
    } else {
      null
    }
  }

  /**
   * mutableMapOf keeps insertion order, so the conids come back in row order. The result is null
   * until a snapshot has finished.
   */
  fun getRecordIds(): List<String>? {
    return if (requestState == RequestState.Finished) {
      recordToIndex.keys.map { it.conid().toString() }
    } else {
      null
    }
  }

  /**
   * rowId is the conidExch string used as the ScreenerRow id.
   */
  fun getRecord(rowId: String): Record? {
    return conidToRecord[rowId]
  }

  private fun conidExchOf(record: Record): String {
    return record.conidExch()
  }

  /**
   * Without initial factors, any factor info with a value selects a factor snapshot. Otherwise a
   * sort selection or screenerId selects a custom scanner snapshot, and neither yields null. Any
   * initial factor always forces a factor snapshot.
   */
  private fun getSnapshotType(): SnapshotType? {
    if (factorsFromInitialData.isEmpty()) {
      if (factorInfos.any { it.factorValue() != null }) {
        return SnapshotType.FACTOR_SNAPSHOT
      }
      return if (screenerState.hasSelection) SnapshotType.CUSTOM_SCANNER_SNAPSHOT else null
    }
    return SnapshotType.FACTOR_SNAPSHOT
  }

  /**
   * Rebuilds the columns: a leading margin, the instrument column, the dynamic descriptor columns
   * and an end margin. It also recomputes the sort options, column widths and market data flags.
   * It must run after the descriptor sets and factorInfos are set.
   */
  fun rebuildColumns() {
    // Field ids are parsed with toInt, so a non-numeric id throws. Ids with no known descriptor
    // are dropped.
    val factorColumns = factorInfos
      .map { factorInfo ->
        factorInfo.fieldIds()
          .mapNotNull { WebAppColumnsDescriptorWrapper.findById(it.toInt()) }
      }
      .flatten()
      .toSet()

    screenerState.updateFactorColumns(factorColumns)
    sortState.updateItems(screenerState.allColumns, screenerState.screenerId)

    pinnedColumnCount = 2

    val groups = mutableListOf<IColumnData>()
    val snapshotType = getSnapshotType()

    // Factor snapshots get a different leading placeholder than custom scanner snapshots or the
    // case where no snapshot type is set.
    if (snapshotType == SnapshotType.FACTOR_SNAPSHOT) {
      groups.add(FactorMarginPlaceholder.create())
    } else {
      groups.add(MarginPlaceholder.create("start_margin_placeholder"))
    }

    groups.add(createInstrumentColumn())

    // Merge order sets the display order. A descriptor present in several sets shows at its first
    // position, for example a factor column that is also a tail column appears among the factor
    // columns.
    val allColumnDescriptors = LinkedHashSet<ColumnDescriptor>().apply {
      addAll(factorColumns)
      addAll(extraHeadColumnDescriptors)
      addAll(headColumnDescriptors)
      addAll(tailColumnDescriptors)
      addAll(extraTailColumnDescriptors)
    }
    val fieldIds = ArrayList<Int>()
    // The callback collects each created column's field id in order, and these become market data
    // flags.
    groups.addAll(
      DynamicColumnData.createAll(allColumnDescriptors) { fieldIds.add(it.fieldId()) }
    )

    groups.add(MarginPlaceholder.create("end_margin_placeholder"))
    columnMktDataFlagList = fieldIds
    columnDataList = groups

    // Widths are collected per column in display order, with a flag telling whether this is a
    // custom scanner snapshot.
    columnWidthData = ColumnWidthData(
      groups.map { it.width() },
      snapshotType == SnapshotType.CUSTOM_SCANNER_SNAPSHOT,
      true
    )

    // Starts from the extended flags, then adds every dynamic column's field id.
    marketDataFlags = ActionBarConfig(extendedFlags)
    marketDataFlags.addAll(columnMktDataFlagList)
  }

  /**
   * Throws if no descriptor named INSTRUMENT exists. The column uses that descriptor's first
   * field.
   */
  fun createInstrumentColumn(): DynamicColumnData {
    val descriptor = requireNotNull(WebAppColumnsDescriptorWrapper.findByName("INSTRUMENT"))
    return DynamicColumnData.create(descriptor, descriptor.fields()[0])
  }

  /**
   * Sorting is allowed only after a finished snapshot that is not a factor snapshot. It returns
   * whether the selection changed, and a change triggers a new request.
   */
  fun sortByColumn(columnId: String): Boolean {
    val requestState = this.requestState
    val hasSnapshotType = getSnapshotType() != SnapshotType.FACTOR_SNAPSHOT
    return if (requestState == RequestState.Finished && hasSnapshotType) {
      val changed = sortState.selectColumn(columnId)
      if (changed) {
        snapshotRequest = ScreenerSnapshotParams.fromLogic(this)
        startSnapshot()
      }

      changed
    } else {
      false
    }
  }

  companion object {
    /**
     * Fixed flags always requested, returned by staticFlags.
     */
    private val baseFlags = ActionBarConfig(
      *ConditionMarketDataManager.mktDataFlags().toIntArray(),
      ColumnIds.COMMON_PRIMARY,
      ColumnIds.COMMON_SECONDARY,
      ColumnIds.BASE_ONLY
    )

    val extendedFlags =
      ActionBarConfig(
        baseFlags,
        arrayListOf(
          ColumnIds.COMMON_PRIMARY,
          ColumnIds.COMMON_SECONDARY,
          ColumnIds.EXTENDED_FIRST,
          ColumnIds.EXTENDED_SECOND,
          ColumnIds.EXTENDED_THIRD,
          ColumnIds.EXTENDED_FOURTH,
          ColumnIds.EXTENDED_FIFTH
        )
      )

    /**
     * Checks saved details against metadata in order: the selector, then the screener id for
     * STANDARD screeners, then each filter definition, then factor support. It returns false at
     * the first check that fails.
     */
    fun isSupported(savedScreenerDetailsResponse: SavedScreenerDetailsResponse): Boolean {
      val metadataCache = ScreenerManager.getInstance()
        .requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.SELECTOR_REQUEST)

      // check selector
      val selectorMetadata = metadataCache.getScreenerMetadata(savedScreenerDetailsResponse.selector().name()) ?: return false

      // check screener type
      if (ScreenerType.fromDetailsResponse(savedScreenerDetailsResponse) == ScreenerType.STANDARD) {
        val screenerId = savedScreenerDetailsResponse.screenerId() ?: return false
        val screenerMetadatas = selectorMetadata.selvetro()
        val isScreenerSupported = screenerMetadatas.any {
          it.getId() == screenerId
        }
        if (!isScreenerSupported) {
          return false
        }
      }

      val supportedFilters = selectorMetadata.filterIdToSupportedFilterDefinitionsMap()

      // check filters
      savedScreenerDetailsResponse.filters().forEach {
        // A filter fails if it has no definition, or if its definition id is absent from the
        // selector's supported filters.
        val filterMetadata = metadataCache.getFilterDefinition(it.code()) ?: return false

        if (!supportedFilters.containsKey(filterMetadata.id())) {
          return false
        }
      }

      // check is factors enabled
      if (savedScreenerDetailsResponse.factors().isNotEmpty() && selectorMetadata.isSupportedFactors() != true) {
        return false
      }

      // check factors
      savedScreenerDetailsResponse.factors().forEach {
        val supported = selectorMetadata.supportsFactor(it.id())

        if (!supported) {
          return false
        }
      }

      return true
    }

    /**
     * An extension declared inside the companion so that it can reach the instance's logger and
     * screenerState. A column whose hmds id has no descriptor is logged and skipped.
     */
    private fun ScreenerListSubscriptionLogic.collectSnapshotColumn(
      factors: MutableList<FactorItem>,
      arrayListColumnsFactor: MutableSet<ColumnDescriptor>,
      arrayListColumnsAsc: MutableSet<ColumnDescriptor>,
      column: ScreenerCategories.ColumnInfo
    ) {
      val hmdsId = column.hmdsId()
      val code = column.selector()
      val value = column.value()
      val factorid = column.factorId()
      val factorValue = column.factorValue()
      val descriptor = WebAppColumnsDescriptorWrapper.findById(hmdsId)
      if (descriptor == null) {
        logger.warn("Could not find ColumnDescriptor for hmds id: $hmdsId")
        return
      }

      // A column counts as a factor only when both factor id and value are present. Otherwise it
      // becomes a display column.
      if (factorid != null && factorValue != null) {
        factors.add(FactorItem(factorid, factorValue))
        arrayListColumnsFactor.add(descriptor)
      } else {
        arrayListColumnsAsc.add(descriptor)
        // Every column with a selector code or value overwrites screenerId, so the last such
        // column wins.
        if (code != null || value != null) {
          screenerState.screenerId = column.itemId()

          screenerState.addFilterColumn(descriptor.id(), code, value, column.isAscending() == true)
        }
      }
    }

    /**
     * Rebuilds all cells of the row for the updated record, using the record's values, market data
     * mode and colour ranks, and then notifies the listener.
     */
    private fun ScreenerListSubscriptionLogic.refreshRow(fieldFilter: FieldFilter?, useSortingSnapshot: Boolean, sortingSnapshotRecord: Record, exchangeSnapshotRecord: Record) {

      // skip updates that touch none of the subscribed flags
      fieldFilter?.let {
        // A null fieldFilter always refreshes. Otherwise the update is skipped unless it touches
        // at least one dynamic flag.
        var hasIntersection = false
        for (key in marketDataFlags.toList()) {
          if (it.contains(key)) {
            hasIntersection = true
            break
          }
        }

        if (!hasIntersection) {
          return
        }
      }

      // Only the instrument cell and description use this record. All other values come from the
      // exchange snapshot record.
      val exchangeRecord = if (useSortingSnapshot) sortingSnapshotRecord else exchangeSnapshotRecord

      // Records that are not in the current rows, such as ones from a cleared snapshot, are
      // ignored.
      val rowIndex = recordToIndex[exchangeSnapshotRecord] ?: return

      val columnDataGroups = columnDataList
      val colorRanks = columnEntryCache.getColorRankResults()[exchangeSnapshotRecord.conidExch()]
      val symbolName = exchangeSnapshotRecord.symbol()
      val mdShowGlobal = BaseUIUtil.getMktDataShowMode(exchangeSnapshotRecord, exchangeSnapshotRecord.mktDataAvailability(), false)

      val columns = columnDataGroups.map { column ->
        return@map when (column.type()) {

          IColumnData.Type.PLACEHOLDER -> {
            PlaceholderCell(column.id())
          }
          IColumnData.Type.RANK -> {
            // The displayed rank is one-based, so row index 0 shows 1.
            RankCell(column.id(), rowIndex + 1, colorRanks?.colorRankDataHolder)
          }

          IColumnData.Type.DYNAMIC -> {
            val descriptor = column as DynamicColumnData

            when {
              descriptor.isInstrument() -> InstrumentCell(
                descriptor.id(),
                exchangeRecord.symbol(),
                exchangeRecord.companyName(),
                descriptor.fieldDescriptor(),
                colorRanks?.colorRankDataHolder
              )
              descriptor.fieldDescriptor().isPlainText() -> TextCell(
                descriptor.id(),
                exchangeSnapshotRecord.value(descriptor.fieldKey()),
                descriptor.fieldDescriptor(),
                colorRanks?.columnIdToColorRankCellDataMap?.get(descriptor.id())
              )

              else -> {
                val fieldValue = exchangeSnapshotRecord.value(descriptor.fieldKey())
                val fieldDescriptor = descriptor.fieldDescriptor()
                val colorEntry = TableCellData(
                  fieldValue,
                  fieldDescriptor,
                  BaseUIUtil.getHexForRecord(exchangeSnapshotRecord, fieldValue, false),
                  symbolName,
                  mdShowGlobal,
                  exchangeSnapshotRecord.isExpired(),
                  if ((fieldDescriptor.isHtml() && fieldValue != null)) Html.fromHtml(fieldValue) else null,
                  colorRanks?.columnIdToColorRankCellDataMap?.get(descriptor.id())
                )

                if (fieldDescriptor.hasTicker()) {
                  DefaultTableCellWithTicker(
                    descriptor.id(),
                    DefaultTableCellWithTicker.TickerType.fromColorEntry(
                      exchangeSnapshotRecord,
                      colorEntry.tickerValue()
                    ),
                    colorEntry
                  )
                } else {
                  TickerlessCell(
                    descriptor.id(),
                    colorEntry
                  )
                }
              }
            }
          }
        }
      }

      // ScreenerRow.copy replaces only the cells and the description, leaving the rest of the row
      // unchanged.
      val stringRow = rows[rowIndex]
      // Only cells and contractDescription are replaced; the other row properties are kept from the existing
      // row.
      rows[rowIndex] = stringRow.copy(cells = columns, contractDescription = exchangeRecord.description())
      listener?.onRowUpdated()
    }
  }

  /**
   * Returns true and rebuilds the columns only when the listener's items differ from the stored
   * list. The stored copy is taken with toList.
   */
  fun syncSubscriptionItems(): Boolean {
    val freshItems = params.getListener().getItems()
    if (factorInfos == freshItems) {
      return false
    }
    factorInfos = freshItems.toList()
    rebuildColumns()
    return true
  }

  override fun staticFlags(): ActionBarConfig = baseFlags

  override fun dynamicFlags(): ActionBarConfig = marketDataFlags

  /**
   * Builds one header per column in columnDataList order. Only the column matching the selected
   * sort item gets an arrow, and never during a factor snapshot. Margin and rank columns get empty
   * headers.
   */
  fun createHeaderCells(): List<Any> {
    return columnDataList.map { iColumnData ->
      return@map when (iColumnData.type()) {
        IColumnData.Type.DYNAMIC -> {
          val dynamicColumnData = iColumnData as DynamicColumnData
          val selectedItem = sortState.selectedItem
          val sign = if (snapshotRequest?.snapshotType != SnapshotType.FACTOR_SNAPSHOT) {
            selectedItem?.let {
              if (it.columnId == dynamicColumnData.id()) {
                if (it.isAscending) {
                  HeaderTableCell.HeaderTableCellSortDirection.ASCENDING
                } else {
                  HeaderTableCell.HeaderTableCellSortDirection.DESCENDING
                }
              } else {
                null
              }
            }
          } else {
            null
          }

          HeaderTableCell(dynamicColumnData.id(), dynamicColumnData.title(), dynamicColumnData.fieldDescriptor(), sign)
        }

        IColumnData.Type.RANK, IColumnData.Type.PLACEHOLDER -> EmptyHeaderCell(iColumnData.id())
      }
    }
  }

  enum class SnapshotType {
    CUSTOM_SCANNER_SNAPSHOT,
    FACTOR_SNAPSHOT
  }

  /**
   * Collects the columns a screener can be sorted by: filter columns added while loading, plus
   * factor columns replaced on every rebuildColumns.
   */
  internal class ScreenerColumnState {
    var screenerId: String? = null

    /**
     * Column ids which should not become sort columns
     */
    private val excludedColumnIds = HashSet<String>()

    private val filterColumns = LinkedHashSet<ScreenerSortIdItem>()
    private val factorColumns = LinkedHashSet<ScreenerSortIdItem>()
    val hasSelection: Boolean
      get() = filterColumns.isNotEmpty() || screenerId != null

    /**
     * Returns true only when the column is not excluded and ScreenerSortIdItem.create yields an
     * item. A duplicate is not added twice but still returns true.
     */
    fun addFilterColumn(columnId: String, number: String?, title: String?, ascending: Boolean): Boolean {
      if (!excludedColumnIds.contains(columnId)) {
        val column = ScreenerSortIdItem.create(
          columnId,
          number,
          title,
          ascending
        )

        if (column != null) {
          filterColumns.add(column)
          return true
        }
      }

      return false
    }

    /**
     * Filter columns come first, then factor columns.
     */
    val allColumns: Set<ScreenerSortIdItem>
      get() = filterColumns + factorColumns

    /**
     * requireNotNull throws for a descriptor without a factor id. Descriptors whose metadata,
     * column descriptor or exclusion check fails are skipped.
     */
    fun updateFactorColumns(columnDescriptors: Set<ColumnDescriptor>) {
      val metadataCache = ScreenerManager.getInstance()
        .requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.SELECTOR_REQUEST)

      factorColumns.clear()
      factorColumns.addAll(
        columnDescriptors.mapNotNull { columnDescriptor ->
          val factorId = requireNotNull(columnDescriptor.factorId())

          val factorDescriptor = metadataCache.getColumnMetadataById(factorId) ?: return@mapNotNull null
          val descriptor = factorDescriptor.columnDescriptor() ?: return@mapNotNull null

          if (excludedColumnIds.contains(descriptor.id())) {
            return@mapNotNull null
          }

          ScreenerSortIdItem.create(
            descriptor.id(),
            factorDescriptor.columnId(),
            factorDescriptor.title(),
            factorDescriptor.isAscending() == true
          )
        }
      )
    }
  }

  /**
   * Data class equality lets callers compare whole requests field by field.
   */
  data class ScreenerSnapshotParams(
    val selector: String,
    val customScannerSnapshotDirectionId: String?,
    val locations: List<String>,
    val filters: List<Filter>,
    val factors: List<FactorItem>,
    val snapshotType: SnapshotType
  ) {

    companion object {
      /**
       * Builds request parameters from the logic's current state, or returns null when there is no
       * snapshot type. Filter codes are taken in priority order: factor infos, then implicit, then
       * initial data, then the user filter. A code already taken skips later filters with that
       * code.
       */
      fun fromLogic(screenerListSubscriptionLogic: ScreenerListSubscriptionLogic): ScreenerSnapshotParams? {

        // compute snapshot type
        val snapshotType = screenerListSubscriptionLogic.getSnapshotType() ?: return null

        // collect filters
        val filters = mutableListOf<Filter>()
        val filtersIds = HashSet<String>()

        // Filters from factor infos are not checked against each other, so two infos with the same
        // code both end up in the list.
        screenerListSubscriptionLogic.factorInfos.forEach { columnInfo ->
          columnInfo.filterMap().forEach { (key, value) ->
            filters.add(Filter(code = key, value = value))
            filtersIds.add(key)
          }
        }

        screenerListSubscriptionLogic.implicitFilters.forEach {
          if (!filtersIds.contains(it.code)) {
            filters.add(it)
            filtersIds.add(it.code)
          }
        }

        screenerListSubscriptionLogic.filtersFromInitialData.forEach {
          if (!filtersIds.contains(it.code)) {
            filters.add(it)
            filtersIds.add(it.code)
          }
        }

        screenerListSubscriptionLogic.userFilter?.let { userFilter ->
          if (!filtersIds.contains(userFilter.code)) {
            filters.add(userFilter)
          }
        }

        // Initial factors are kept first, followed by factor infos that have both an id and a
        // value.
        val factors = LinkedHashSet<FactorItem>()
        factors.addAll(screenerListSubscriptionLogic.factorsFromInitialData)
        val factorInfos = screenerListSubscriptionLogic.factorInfos
        factorInfos.forEach { columnInfo ->
          val factorId = columnInfo.factorId()
          val factorValue = columnInfo.factorValue()
          if (factorId != null && factorValue != null) {
            factors.add(FactorItem(id = factorId, value = factorValue))
          }
        }

        // Custom scanners use the selected sort item's scanner, falling back to the screenerId.
        // Factor snapshots send no direction id.
        val customScannerSnapshotDirectionId =
          if (snapshotType == SnapshotType.CUSTOM_SCANNER_SNAPSHOT) {
            screenerListSubscriptionLogic.sortState.selectedItem?.selectedScanner
              ?: screenerListSubscriptionLogic.screenerState.screenerId
          } else {
            null
          }

        return ScreenerSnapshotParams(
          selector = screenerListSubscriptionLogic.selector,
          customScannerSnapshotDirectionId = customScannerSnapshotDirectionId,
          locations = screenerListSubscriptionLogic.locations.map { it.code() },
          filters = filters,
          factors = factors.toList(),
          snapshotType = snapshotType
        )
      }
    }
  }
}
