package atws.activity.trades.unlimited

import android.os.Handler
import android.os.Looper
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.contract.SecurityType
import app.navigation.ServiceLocator
import app.orders.ui.OrdersSubscriptionBase
import atws.activity.trades.dateselect.DateSelectBottomSheetDialogFragment.PreCreatedDateRange
import atws.activity.trades.filtertrades.FilterItems
import atws.activity.trades.filtertrades.FilterTradesViewModel.TradeFilter
import atws.activity.trades.filtertrades.FilterTradesViewModel.TradeFilterType
import atws.activity.trades.sortselect.SortSelectBottomSheetDialogFragment.SortType
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import control.AppType
import keys.KeyBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import resources.ResourceStrings
import trades.TradeSortMethod
import ws.services.AggTradeDataService
import ws.services.AggTradeDataService.AggTrade
import java.util.Date

/**
 * The trades page without a day limit: asks the account's aggregated trades of a date range from
 * the trade history service (AggTradeDataService), keeps them, and gives the page what it shows from
 * them: the rows (filtered by the user's filters, sorted, grouped by day, account and order), their
 * count, the realized P&L, the request's state, and the filters that can be offered.
 */
class UnlimitedTradesSubscription(key: BaseSubscription.SubscriptionKey) : OrdersSubscriptionBase(key),
    TradesAdapter.TradesSubscription, AggTradeDataService.AggTradesListener {

    /** Where the trades request stands. */
    enum class RequestState {
        IDLE, IN_PROGRESS,
        /** Still in progress after SLOW_REQUEST_MS: the page offers to stop it. */
        IN_PROGRESS_LONG, SUCCEEDED, FAILED_BACKEND, FAILED_SSO, MIDNIGHT
    }

    /** The grouping switches of the filter sheet; their state is kept in the user's storage. */
    enum class UnlimitedTradesGroupingType(val id: Int, val title: String) {
        GROUP_BY_ACCOUNT(1, ResourceStrings.getString(R.string.TRADES_GROUP_BY_ACCOUNT)),
        GROUP_BY_ID(2, ResourceStrings.getString(R.string.TRADES_GROUP_BY_ID));

        /** The stored state of the switch; null without a user storage. */
        val persistedData: Boolean?
            get() {
                val storage = UserPersistentStorage.getStorageApi() ?: return null
                // the storage keeps "group by id" under isBackupEnabled
                return if (this == GROUP_BY_ACCOUNT) storage.isUnlimitedTradesGroupByAccount() else storage.isBackupEnabled()
            }
    }

    /** A message of the server about the trades, with the link that tells more. */
    class PendingMessage(private val target: String, private val params: String?) {
        fun getTarget(): String = target
        fun getParams(): String? = params
    }

    private val handler = Handler(Looper.getMainLooper())
    private val service: AggTradeDataService?
        get() = ServiceLocator.getService(AggTradeDataService.NAME) as AggTradeDataService?

    private val requestState = MutableLiveData(RequestState.IDLE)
    private val loading = MutableLiveData(false)
    private val dateRange = MutableLiveData(defaultDateRange())
    private val dates = MutableLiveData(defaultDateRange().dates!!)
    private val trades = MutableLiveData<List<AggTrade>>(emptyList())
    private val tradesCount = MutableLiveData<Int>()
    private val totalTradesCount = MutableLiveData<Int>()
    private val searchEnabled = MutableLiveData(0)
    private val hasMore = MutableLiveData(false)
    private val maxResultsReached = MutableLiveData(false)
    private val filterSet = MutableLiveData<Set<TradeFilter>>(emptySet())
    private val sortType = MutableLiveData(storedSortType())
    private val totalPnl = MutableLiveData(Double.NaN)
    private val dailyPnl = MutableLiveData(Double.NaN)
    private val pendingMessage = MutableLiveData<PendingMessage?>(null)
    private val contractClarifications = MutableLiveData<List<String>>(emptyList())
    private val pillsEnabled = MutableLiveData(true)

    private val tradesState = MutableStateFlow<List<IUnlimitedTradeItem>>(emptyList())
    private val filtersState = MutableStateFlow<List<TradeFilter>>(emptyList())
    private val openTradeDetailsEvents = MutableSharedFlow<OpenTradeDetailsEvent>(extraBufferCapacity = 1)

    /** Every trade of the range, with the account each came for. */
    private val allTrades = ArrayList<AggTrade>()
    private val accountOf = HashMap<AggTrade, String?>()
    private var codeDescriptions: Map<String, String> = emptyMap()
    private var baseCurrency: String? = null
    private var requestId: String? = null
    private var customDateRangeTitle: String? = null
    private var symbolSearchText: String? = null
    private var groupByAccount = UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT.persistedData ?: false
    private var groupById = UnlimitedTradesGroupingType.GROUP_BY_ID.persistedData ?: true
    private val slowRequest = Runnable {
        if (requestState.value == RequestState.IN_PROGRESS) {
            requestState.value = RequestState.IN_PROGRESS_LONG
        }
    }

    override fun onSubscribe() {
        super.onSubscribe()
        if (requestId == null && requestState.value != RequestState.SUCCEEDED) {
            loadTrades()
        }
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        cancelRequest()
    }

    override fun applyFilter(filter: KeyBase?, force: Boolean): Boolean {
        if (filter == getFilter()) {
            return false
        }
        setFilter(filter)
        if (force) {
            loadTrades()
        }
        return true
    }

    // ---- the request

    /** Asks the trades of the selected dates again; what was loaded is dropped. */
    fun loadTrades() {
        cancelRequest()
        allTrades.clear()
        accountOf.clear()
        hasMore.value = false
        maxResultsReached.value = false
        loading.value = true
        requestState.value = RequestState.IN_PROGRESS
        handler.postDelayed(slowRequest, SLOW_REQUEST_MS)
        // a range counted back from today moves with the day
        dateRange.value?.dates?.let { dates.value = it }
        val range = dates.value!!
        val service = service
        if (service == null) {
            onError(null, range.first, range.second, "no trade history service", true, null)
            return
        }
        requestId = service.requestTrades(range.first, range.second, AggTradeDataService.AggTradeDataFields.allFields(), this)
    }

    fun retry() {
        loadTrades()
    }

    /** The user stops a request that takes long: what came so far is shown. */
    fun stopSlowRequest() {
        cancelRequest()
        loading.value = false
        requestState.value = RequestState.SUCCEEDED
        publish()
    }

    private fun cancelRequest() {
        handler.removeCallbacks(slowRequest)
        requestId?.let { service?.cancelRequest(it) }
        requestId = null
    }

    override fun onTrades(
        requestId: String?, from: Date?, to: Date?, listOfTrades: List<AggTrade>, hasMore: Boolean, isEof: Boolean,
        isHistorical: Boolean, pnlBaseCurrency: String?, codeDescriptionsMap: Map<String, String>?, accountCode: String?
    ) {
        handler.post {
            if (requestId != this.requestId) {
                return@post
            }
            listOfTrades.forEach { accountOf[it] = accountCode }
            allTrades.addAll(listOfTrades)
            if (codeDescriptionsMap != null) {
                codeDescriptions = HashMap(codeDescriptions).apply { putAll(codeDescriptionsMap) }
            }
            if (pnlBaseCurrency != null) {
                baseCurrency = pnlBaseCurrency
            }
            this.hasMore.value = hasMore
            if (isEof) {
                handler.removeCallbacks(slowRequest)
                this.requestId = null
                maxResultsReached.value = hasMore
                loading.value = false
                requestState.value = RequestState.SUCCEEDED
            }
            publish()
        }
    }

    override fun onError(requestId: String?, from: Date?, to: Date?, message: String?, isRecoverable: Boolean, accountCode: String?) {
        handler.post {
            if (requestId != this.requestId) {
                return@post
            }
            handler.removeCallbacks(slowRequest)
            this.requestId = null
            getLogger().warn("trades request failed: $message")
            loading.value = false
            requestState.value = RequestState.FAILED_BACKEND
            publish()
        }
    }

    // ---- what the page shows

    /** The trades that pass the filters, sorted. */
    private fun filteredTrades(): List<AggTrade> {
        val filters = filterSet.value
        return sortType.value!!.sort(allTrades.filter { TradeFilterType.matches(it, filters) })
    }

    private fun publish() {
        val shown = filteredTrades()
        trades.value = shown
        tradesCount.value = shown.size
        totalTradesCount.value = allTrades.size
        searchEnabled.value = allTrades.size
        totalPnl.value = if (shown.isEmpty()) Double.NaN else shown.sumOf { it.realizedPnl() }
        val traded = shown.sumOf { Math.abs(it.getPrice() * it.getQuantity()) }
        dailyPnl.value = if (traded > 0) shown.sumOf { it.realizedPnl() } / traded * 100 else Double.NaN
        contractClarifications.value = shown.filter { it.getSecType() == SecurityType.CRYPTO }.mapNotNull { it.getExchange() }.distinct()
        filtersState.value = filterSet.value!!.filter { it.filterType.displayPill }
        tradesState.value = buildItems(shown)
    }

    /** The rows: a header a day (newest first), an account header when grouping by account, the trades. */
    private fun buildItems(shown: List<AggTrade>): List<IUnlimitedTradeItem> {
        var ordered = shown
        if (groupById) {
            // the trades of one order stay together, where its first one is
            val firstIndex = HashMap<Long?, Int>()
            shown.forEachIndexed { i, t -> firstIndex.putIfAbsent(t.orderId(), i) }
            ordered = shown.sortedBy { firstIndex[it.orderId()] }
        }
        if (groupByAccount) {
            ordered = ordered.sortedBy { accountOf[it] ?: "" }
        }
        val items = ArrayList<IUnlimitedTradeItem>()
        var lastAccount: String? = null
        var lastDay: String? = null
        for (trade in ordered) {
            val account = accountOf[trade]
            if (groupByAccount && (items.isEmpty() || account != lastAccount)) {
                items.add(TradesAdapter.AccountHeaderItem(account ?: ""))
                lastDay = null
            }
            lastAccount = account
            val day = TradesAdapter.DateHeaderItem.dayOf(trade.getTime())
            if (sortType.value!!.method == TradeSortMethod.DATE && day != lastDay) {
                items.add(TradesAdapter.DateHeaderItem(trade.getTime()))
                lastDay = day
            }
            items.add(TradesAdapter.TradeItem(trade))
        }
        if (items.isNotEmpty() && hasMore.value == true) {
            items.add(TradesAdapter.FooterItem(ResourceStrings.getString(R.string.TRADES_MORE_RESULTS)))
        }
        return items
    }

    override fun onTradeClick(trade: AggTrade) {
        val json = trade.toJson().toString()
        openTradeDetailsEvents.tryEmit(OpenTradeDetailsEvent(json, HashMap(codeDescriptions)))
    }

    override fun getBaseCurrency(): String? = baseCurrency

    fun getAllTrades(): List<AggTrade> = ArrayList(allTrades)

    // ---- dates

    fun setDateRange(range: PreCreatedDateRange, selectedDates: Pair<Date, Date>?) {
        applyDateRangeSelection(range, selectedDates ?: range.dates ?: return)
    }

    /** Shows the trades of these dates: a custom range is titled by its dates. */
    fun applyDateRangeSelection(range: PreCreatedDateRange, selectedDates: Pair<Date, Date>) {
        customDateRangeTitle = if (range == PreCreatedDateRange.CUSTOM) range.titleOf(selectedDates) else null
        dateRange.value = range
        dates.value = selectedDates
        loadTrades()
    }

    fun getCustomDateRangeTitle(): String? = customDateRangeTitle

    // ---- filters

    fun applyFilters(filters: Set<TradeFilter>) {
        // the symbol and order filters are not on the filter sheet: they stay
        val kept = filterSet.value!!.filter { !it.filterType.showOnFiltersScreen && filters.none { f -> f.filterType == it.filterType } }
        val newSet = HashSet(kept).apply { addAll(filters) }
        if (newSet != filterSet.value) {
            filterSet.value = newSet
            publish()
        }
    }

    /** The symbols searched for (SYMBOL filters) replace the previous ones; load: ask the trades again. */
    fun applySymbolFilter(symbols: Set<TradeFilter>, load: Boolean) {
        val newSet = HashSet(filterSet.value!!.filter { it.filterType != TradeFilterType.SYMBOL }).apply { addAll(symbols) }
        symbolSearchText = symbols.joinToString(" ") { it.filterName }.ifEmpty { null }
        filterSet.value = newSet
        if (load) loadTrades() else publish()
    }

    /** The symbol search's result: its filters as JSON ([{"name": .., "type": ..}]). */
    fun applyFiltersJson(json: String?) {
        if (json.isNullOrEmpty()) {
            return
        }
        val array = JSONArray(json)
        val filters = HashSet<TradeFilter>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            filters.add(TradeFilter(item.getString("name"), TradeFilterType.valueOf(item.getString("type"))))
        }
        applySymbolFilter(filters.filter { it.filterType == TradeFilterType.SYMBOL }.toSet(), false)
        applyFilters(filters.filter { it.filterType != TradeFilterType.SYMBOL }.toSet())
    }

    /** The filter's pill was closed: the filter goes. */
    fun applyFilterChange(filter: TradeFilter) {
        if (filter.filterType == TradeFilterType.SYMBOL) {
            symbolSearchText = null
        }
        filterSet.value = filterSet.value!! - filter
        publish()
    }

    fun resetFilters() {
        symbolSearchText = null
        filterSet.value = emptySet()
        publish()
    }

    fun getSymbolSearchText(): String? = symbolSearchText

    fun getSymbolSearchType(): TradeFilterType = TradeFilterType.SYMBOL

    /** Pills show unless the page shows one order only (an ORDER_ID filter). */
    fun getPillsHidden(): Boolean = filterSet.value!!.any { it.filterType == TradeFilterType.ORDER_ID }

    /** The grouping switches (by account, by id) took these states. */
    fun applyGroupings(groups: List<FilterItems.Group>?, firstLoad: Boolean) {
        var changed = false
        groups?.forEach { group ->
            when (group.id) {
                UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT.id -> if (groupByAccount != group.checked) { groupByAccount = group.checked; changed = true }
                UnlimitedTradesGroupingType.GROUP_BY_ID.id -> if (groupById != group.checked) { groupById = group.checked; changed = true }
            }
        }
        if (changed || firstLoad) {
            publish()
        }
    }

    // ---- sort

    fun setSortType(type: SortType, silent: Boolean) {
        UserPersistentStorage.getStorageApi()?.setLastTradeSortId(type.method.id)
        sortType.value = type
        if (!silent) {
            publish()
        }
    }

    /** The page is the trades tab of the Impact transaction history (its fragment's argument). */
    private var impactTransactionHistory = false

    fun setImpactTransactionHistory(value: Boolean) {
        impactTransactionHistory = value
    }

    fun isImpactTransactionHistory(): Boolean = impactTransactionHistory

    /** The Impact page has a bottom panel (the P&L summary) when there are trades. */
    fun hasBottomPanel(): Boolean = AppType.impact() && allTrades.isNotEmpty()

    fun getRequestStateLiveData(): LiveData<RequestState> = requestState
    fun getLoadingLiveData(): LiveData<Boolean> = loading
    fun getDateRangeLiveData(): LiveData<PreCreatedDateRange> = dateRange
    fun getDatesLiveData(): LiveData<Pair<Date, Date>> = dates
    fun getTradesLiveData(): LiveData<List<AggTrade>> = trades
    fun getTradesCountLiveData(): LiveData<Int> = tradesCount
    fun getTotalTradesCountLiveData(): LiveData<Int> = totalTradesCount
    fun getSearchEnabledLiveData(): LiveData<Int> = searchEnabled
    fun getHasMoreLiveData(): LiveData<Boolean> = hasMore
    fun getMaxResultsReachedLiveData(): LiveData<Boolean> = maxResultsReached
    fun getFilterSetLiveData(): LiveData<Set<TradeFilter>> = filterSet
    fun getSortTypeLiveData(): LiveData<SortType> = sortType
    fun getTotalPnlLiveData(): LiveData<Double> = totalPnl
    fun getDailyPnlLiveData(): LiveData<Double> = dailyPnl
    fun getPendingMessageLiveData(): LiveData<PendingMessage?> = pendingMessage
    fun getContractClarificationLiveData(): LiveData<List<String>> = contractClarifications
    fun getPillsEnabledLiveData(): LiveData<Boolean> = pillsEnabled
    fun getTradesState(): StateFlow<List<IUnlimitedTradeItem>> = tradesState
    fun getSummaryState(): StateFlow<List<IUnlimitedTradeItem>> = tradesState
    fun getFiltersState(): StateFlow<List<TradeFilter>> = filtersState
    fun getOpenTradeDetailsEvents(): Flow<OpenTradeDetailsEvent> = openTradeDetailsEvents

    companion object {
        const val SLOW_REQUEST_MS = 10_000L

        fun defaultDateRange(): PreCreatedDateRange = PreCreatedDateRange.LAST_7_DAYS

        /** The sort the user picked last (kept in the user's storage), else by date. */
        fun storedSortType(): SortType {
            val id = UserPersistentStorage.getStorageApi()?.getLastTradeSortId()
            return SortType.values().firstOrNull { it.method.id == id } ?: SortType.fromMethod(TradeSortMethod.getDefault())
        }
    }
}
