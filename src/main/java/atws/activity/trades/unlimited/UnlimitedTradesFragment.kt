/*
 * Shows trades from an UnlimitedTradesSubscription and lets the user filter, sort, group and pick
 * dates for them. createViewGuarded inflates the layout, looks up the views and attaches click
 * handlers. onViewCreatedGuarded then creates the two adapters, gets the activity-scoped
 * FilterTradesViewModel and binds the subscription's LiveData and Flows to the views. User actions
 * go back to the subscription or the view model, and their LiveData then updates the screen again.
 * The companion flag forceLegacyTrades is shared by all instances and decides whether the P&L can
 * switch to percent mode.
 */
package atws.activity.trades.unlimited

import atws.app.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.trades.BaseTradesFragment
import atws.activity.trades.TradeDetailsActivity
import atws.activity.trades.dateselect.DateSelectBottomSheetDialogFragment
import atws.activity.trades.filtertrades.FilterItems
import atws.activity.trades.filtertrades.FilterTradesBottomSheetDialogFragment
import atws.activity.trades.filtertrades.FilterTradesViewModel
import atws.activity.trades.sortselect.SortSelectBottomSheetDialogFragment
import atws.activity.trades.symbolsearch.SymbolSearchActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseClient
import atws.shared.crypto.ContractClarificationUILogic
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.component.PrivacyDisplayMode
import atws.shared.ui.component.PrivacyModeTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes
import com.google.android.material.snackbar.Snackbar
import common.StringUtils
import control.FeatureFlags
import control.ControlRegistry
import crypto.ContractClarificationOrigin
import contractdetails.ContractDetailsData
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import kotlinx.coroutines.launch
import org.json.JSONException
import flags.FlagOverrides
import resources.ResourceStrings
import utils.NumberUtils
import utils.PrivacyModeObserver
import utils.TextFormatter

/**
 * Implements FilterTradesListener so the filter pill adapter, created with this fragment, can
 * report a full reset or a single changed filter. Both cases update the subscription first and
 * then the shared FilterTradesViewModel.
 */
open class UnlimitedTradesFragment : BaseTradesFragment<UnlimitedTradesSubscription>(), FilterTradesListener {
    /**
     * These view-holder helpers are created in createViewGuarded and set to null in clearRootView.
     * Every call on them uses ?., so a call made after the view is gone does nothing.
     */
    private var statusUI: StatusViewHolder? = null
    private var summaryUI: SummaryViewHolder? = null
    private var sortUI: SortViewHolder? = null
    private var hasMoreUI: HasMoreUIManager? = null

    // ui
    private lateinit var m_coordinator: CoordinatorLayout
    private lateinit var m_tradeListContainer: ViewGroup
    private lateinit var m_tradesRecyclerView: RecyclerView
    private lateinit var m_filtersRecyclerView: RecyclerView

    // filters
    private lateinit var m_searchIcon: ImageView
    private lateinit var m_filterPill: View
    private lateinit var m_interval: TextView
    private lateinit var m_numOfTradesTextView: TextView
    private lateinit var m_pnl: PrivacyModeTextView
    private lateinit var m_pnlTag: TextView
    private lateinit var m_pnlInfo: View
    private lateinit var m_filtersLayout: LinearLayout
    /**
     * Unlike the other view fields this one is public. onRestoreHook hides it together with
     * m_filtersLayout when the screen is opened for a single order.
     */
    lateinit var m_settingsLinearlayout: LinearLayout
    private lateinit var refreshButton: TextView
    private lateinit var m_dateRangePill: View
    private lateinit var m_dateRangeTitle: TextView

    /**
     * Set in initViewModel from the activity's ViewModelProvider, so any fragment of the same
     * activity that asks for FilterTradesViewModel gets this same instance. It is lateinit, so it
     * must be set before subscribeToViewModels or the filter callbacks read it.
     */
    private lateinit var m_filterTradesViewModel: FilterTradesViewModel

    // adapters
    private var tradesAdapter: TradesAdapter? = null
    private var filtersAdapter: FiltersAdapter? = null

    private var contractClarificationLogic: ContractClarificationUILogic? = null

    // symbol search
    private var symbolSearchLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * True until the first switches emission has been passed to applyGroupings. setupGroupings
     * sets it back to true, so the next switches emission is again passed with the first-load
     * argument.
     */
    private var firstLoad: Boolean = true

    /**
     * Runs once per instance, before any view exists. Because the check reads the companion flag,
     * a stored percent preference survives only for instances created while forceLegacyTrades is
     * true. Otherwise getPnlValue and setPnlValue fall back to the total P&L.
     */
    init {
        // percent P&L is only kept while the percent mode is available
        if (PersistentSettings.instance.isUnlimitedTradesPnlInPercentage() && !forceLegacyTrades) {
            PersistentSettings.instance.setUnlimitedTradesPnlInPercentage(false)
        }
    }

    override fun getLogTag(): String = "UnlimitedTradesFragment"

    fun getTradesAdapter() : TradesAdapter? {
        return tradesAdapter
    }


    /**
     * The extra data is not used; only the key reaches the subscription constructor.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): UnlimitedTradesSubscription {
        return UnlimitedTradesSubscription(key)
    }


    /**
     * Creates the subscription early. If a date select sheet with the given tag is still in
     * childFragmentManager, it is set up again with the current range, the dates and an account
     * flag, and its callback is pointed at this instance. The account flag is true when the
     * current account is FA, advisor or demo. A null account makes it false.
     */
    override fun onCreateGuarded2(bundle: Bundle?) {
        getOrCreateSubscription()

        val df = childFragmentManager.findFragmentByTag("DATE_SELECT_BOTTOM_SHEET_DIALOG_FRAGMENT") as DateSelectBottomSheetDialogFragment?
        df?.setup(
            (getSubscription() as UnlimitedTradesSubscription?)?.getDateRangeLiveData()?.value,
            (getSubscription() as UnlimitedTradesSubscription?)?.getDatesLiveData()?.value,
            ControlRegistry.getInstance().getCurrentAccount()?.isFa == true || ControlRegistry.getInstance().getCurrentAccount()?.isAdvisor == true || ControlRegistry.getInstance().getCurrentAccount()?.isDemo == true
        ) { range, dates -> applyDateRangeToSubscription(range, dates) }
    }


    /**
     * Only builds views and handlers here; data binding happens later in onViewCreatedGuarded. The
     * search icon and filter pill start disabled, and the search-enabled observer turns them on
     * once its count is above zero.
     */
    override fun createViewGuarded(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?,
    ): View? {

        val view = inflater.inflate(getLayoutResId(), group, false)

        statusUI = StatusViewHolder(view, R.id.status_banner)


        // ActivityResult registration must happen before the fragment reaches STARTED. A result
        // with code SYMBOL_SEARCH_RESULT carries filters as a JSON string under
        // UNLIMITED_TRADES_FILTERS. That string, possibly null, is passed unchanged to
        // applyFiltersJson; any other result code is ignored.
        symbolSearchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RequestCodes.SYMBOL_SEARCH_RESULT) {
                val filters = result.data?.extras?.getString("UNLIMITED_TRADES_FILTERS")
                (getSubscription() as UnlimitedTradesSubscription?)?.applyFiltersJson(filters)
            }
        }

        m_searchIcon = view.findViewById<ImageView>(R.id.filter_search).also {
            it.isEnabled = false
            it.setOnClickListener {
                val activity = activity
                if (activity != null) {
                    // Passes the current search text and type, the interval text currently shown
                    // and whether the max result count was reached. An unknown max-results value
                    // is passed as false. Nothing opens when the fragment has no activity.
                    SymbolSearchActivity.start(
                        activity,
                        symbolSearchLauncher,
                        (getSubscription() as UnlimitedTradesSubscription?)?.getSymbolSearchText(),
                        (getSubscription() as UnlimitedTradesSubscription?)?.getSymbolSearchType(),
                        m_interval.text.toString(),
                        (getSubscription() as UnlimitedTradesSubscription?)?.getMaxResultsReachedLiveData()?.value ?: false
                    )
                }
            }
        }
        m_filterPill = view.findViewById<LinearLayout>(R.id.filter_pill).also {
            it.isEnabled = false
            it.setOnClickListener { FilterTradesBottomSheetDialogFragment.show(childFragmentManager) }
        }
        // This field is bound to the clear_all view, and clicking it clears all filter pills
        // through filtersAdapter. Until onViewCreatedGuarded creates the adapter, the click does
        // nothing.
        refreshButton = view.findViewById<TextView>(R.id.clear_all).also {
            it.setOnClickListener { filtersAdapter?.clearAll() }
        }
        m_coordinator = view.findViewById(R.id.trade_root)

        m_tradeListContainer = view.findViewById(R.id.trade_list_container)
        m_tradesRecyclerView = view.requireViewById<RecyclerView>(R.id.trade_recycler).apply {
            // Item animations are off and the size is fixed, so lists pushed through
            // submitAggTradeList redraw without animating. The RecyclerView also does not
            // re-measure itself when the adapter content changes.
            itemAnimator = null
            setHasFixedSize(true)
        }

        m_filtersRecyclerView = view.requireViewById<RecyclerView>(R.id.trades_summary_recycler).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        m_interval = view.requireViewById(R.id.trades_time)
        m_numOfTradesTextView = view.requireViewById(R.id.num_of_trades)
        m_pnl = view.requireViewById<PrivacyModeTextView>(R.id.pnl).also {
            // The P&L view is clickable only in legacy mode. The click handler checks the flag
            // again because it can change after the view was built. Each click flips the stored
            // preference and re-renders the value: stored false becomes true, and
            // getPnlValue(true) then reads the daily P&L.
            it.isEnabled = forceLegacyTrades
            it.setOnClickListener {
                if (forceLegacyTrades) {
                    val percentMode = !PersistentSettings.instance.isUnlimitedTradesPnlInPercentage()
                    PersistentSettings.instance.setUnlimitedTradesPnlInPercentage(percentMode)
                    setPnlValue(getPnlValue(percentMode))
                }
            }
        }
        m_pnlTag = view.requireViewById<TextView>(R.id.pnlTag)
        m_pnlInfo = view.requireViewById<View>(R.id.pnl_info).also {
            it.setOnClickListener {
                // Picks the tooltip text by priority: max results reached comes first, then more
                // results available, otherwise a default text. A missing subscription or a null
                // LiveData value counts as false at each step.
                val textId = if ((getSubscription() as UnlimitedTradesSubscription?)?.getMaxResultsReachedLiveData()?.value == true) {
                    2132085388
                } else if ((getSubscription() as UnlimitedTradesSubscription?)?.getHasMoreLiveData()?.value == true) {
                    2132085389
                } else {
                    2132085383
                }
                BaseUIUtil.showTooltip(m_pnlInfo, ResourceStrings.getString(textId))
            }
        }
        m_filtersLayout = view.requireViewById<LinearLayout>(R.id.filters_pnl_step_container)
        m_settingsLinearlayout = view.requireViewById<LinearLayout>(R.id.summary_view_settings_wrapper)

        // The lambda passed here opens the pending message link when the manager triggers it.
        hasMoreUI = HasMoreUIManager(
            view,
            R.id.view_more_timeframe,
            R.id.view_more_error,
            R.id.view_more_retry,
            { openPendingMessage() },
            true
        )
            .apply {
                // Tapping the has-more indicator shows a tooltip anchored to the tapped view.
                setOnHasMoreClick { v -> BaseUIUtil.showTooltip(v, ResourceStrings.getString(2132084645)) }
            }

        val dr = view.requireViewById<TextView>(R.id.daterangetitle)
        m_dateRangeTitle = dr
        m_dateRangePill = view.requireViewById<View>(R.id.daterangepill)
        // Opens a new date sheet on each tap and sets it up the same way as onCreateGuarded2. A
        // selection from either sheet therefore ends in applyDateRangeToSubscription.
        m_dateRangePill.setOnClickListener {
            val dialog = DateSelectBottomSheetDialogFragment.show(childFragmentManager)
            dialog.setup(
                (getSubscription() as UnlimitedTradesSubscription?)?.getDateRangeLiveData()?.value,
                (getSubscription() as UnlimitedTradesSubscription?)?.getDatesLiveData()?.value,
                ControlRegistry.getInstance().getCurrentAccount()?.isFa == true || ControlRegistry.getInstance().getCurrentAccount()?.isAdvisor == true || ControlRegistry.getInstance().getCurrentAccount()?.isDemo == true
            ) { range, dates -> applyDateRangeToSubscription(range, dates) }
        }

        sortUI = SortViewHolder(
            view,
            R.id.sort_icon,
            R.id.sort_wrapper,
        ).apply {
            // The sheet gets the current sort type, which may be null, and hands the chosen type
            // to applySortType.
            setOnSortClick {
                SortSelectBottomSheetDialogFragment.show(
                    childFragmentManager,
                    (getSubscription() as UnlimitedTradesSubscription?)?.getSortTypeLiveData()?.value
                ) { sortType -> applySortType(sortType) }
            }
        }


        summaryUI = SummaryViewHolder(
            view,
            R.id.content_items,
            R.id.summary_empty_container,
            R.id.summary_trade_attention,
            R.id.summary_error_container,
            R.id.summary_error_first_line,
            R.id.summary_error_second_line,
            2131428421
        ).apply {
            // Retry, refresh and clear-all in the summary area reuse the same subscription and
            // adapter calls as the other controls.
            setOnRetryClick { (getSubscription() as UnlimitedTradesSubscription?)?.retry() }
            setOnRefreshClick { openPendingMessage() }
            setOnLegacyClick {
                // The flag is stored in FlagOverrides before the parent is told, so the parent sees
                // legacy mode already set.
                FlagOverrides.setFlag("FORCE_LEGACY_TRADES", true)
                notifyParentFragment()
            }
            setOnHeaderActionClick { filtersAdapter?.clearAll() }
        }

        // Kept in a field so clearRootView can reset it. The contract clarification observer
        // clears its banners and redraws them on each update.
        contractClarificationLogic = ContractClarificationUILogic(
            view,
            R.id.contract_clarification_banner
        )
        setupHintView(view)


        // pnl tint
        PersistentSettings.instance?.let { settings ->
            viewLifecycleOwner.lifecycle.addObserver(
                PrivacyModeObserver { isPrivate ->
                    val tint = if (isPrivate) {
                        // In privacy mode the P&L cannot be tapped and gets a fixed theme tint.
                        // The observer is added to the view lifecycle, so it stops with this view.
                        m_pnl.isEnabled = false
                        ColorStateList.valueOf(BaseUIUtil.getColorFromAttr(context, 2130969314))
                    } else {
                        // Outside privacy mode, clickability follows forceLegacyTrades again. The
                        // tint comes from getPnlColor, applied to the current P&L formatted to two
                        // decimals, using the stored percent preference to pick total or daily.
                        m_pnl.isEnabled = forceLegacyTrades
                        m_pnl.refreshPrivacyMode()
                        val pnlText = NumberUtils.formatDecimal(getPnlValue(settings.isUnlimitedTradesPnlInPercentage()), 2).toString()
                        ColorStateList.valueOf(BaseUIUtil.getPnlColor(pnlText, context))
                    }
                    m_pnl.backgroundTintList = tint
                }
            )
        }

        return view

    }

    /**
     * Opens the current pending message through BaseClient with its target and params; with no
     * message, nothing happens. The has-more manager, the summary refresh and the filter action
     * button all call it.
     */
    fun openPendingMessage() {
        val message = (getSubscription() as UnlimitedTradesSubscription?)?.getPendingMessageLiveData()?.value
        if (message != null) {
            BaseClient.instance().openLink(message.getTarget(), true, message.getParams())
        }
    }


    /**
     * Releases what belongs to the old view before the base class clears the root: the holders,
     * both adapters (detached from their RecyclerViews first) and the clarification logic, which
     * is reset before being dropped. The lateinit view fields keep their old views until the next
     * createViewGuarded assigns new ones.
     */
    override fun clearRootView() {
        statusUI = null
        summaryUI = null
        sortUI = null
        hasMoreUI = null
        m_tradesRecyclerView.adapter = null
        m_filtersRecyclerView.adapter = null

        tradesAdapter = null
        filtersAdapter = null

        contractClarificationLogic?.reset()
        contractClarificationLogic = null

        symbolSearchLauncher = null

        super.clearRootView()
    }

    /**
     * When the arguments hold both a conid-exchange key and an order id, the screen is narrowed to
     * that order. The filter and settings rows are hidden, and the default date range is applied
     * if it has dates. Both groupings are switched off and an ORDER_ID filter is applied. For
     * example, order id 42 gives a filter with text "42".
     */
    override fun onRestoreHook() {
        super.onRestoreHook()

        val conidExchange = arguments?.containsKey("atws.activity.conidExchange") == true
        val orderId = arguments?.containsKey("atws.act.order.orderId") == true

        if(conidExchange && orderId) {

            val orderIdValue = arguments?.getLong("atws.act.order.orderId")?.toString()

            if (orderIdValue != null) {
                m_filtersLayout.visibility = View.GONE
                m_settingsLinearlayout.visibility = View.GONE

                val dates = UnlimitedTradesSubscription.defaultDateRange().dates
                if (dates != null) {
                    (getSubscription() as UnlimitedTradesSubscription?)?.applyDateRangeSelection(UnlimitedTradesSubscription.defaultDateRange(), dates)
                }

                // Both grouping switches are set off. Wherever switches is observed, as in
                // subscribeToViewModels, this reaches applyGroupings.
                m_filterTradesViewModel.setSwitches(arrayListOf(
                    FilterItems.Group(UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT.id, UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT.title, false),
                    FilterItems.Group(UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID.id, UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID.title, false),
                ))


                // apply filter

                (getSubscription() as UnlimitedTradesSubscription?)?.applyFilters(
                    setOf(FilterTradesViewModel.TradeFilter(orderIdValue, FilterTradesViewModel.TradeFilterType.ORDER_ID))
                )
            }

        }
    }

    /**
     * Order matters here. The adapters need the RecyclerViews from createViewGuarded, and
     * initViewModel must run before subscribeToViewModels because the observers read
     * m_filterTradesViewModel. The initial symbol filter is applied only when bundle is null, so
     * it is not applied again on a restore.
     */
    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, bundle: Bundle?) {
        super.onViewCreatedGuarded(view, bundle)

        // Listens for the feedback sheet result on the activity's fragment manager, tied to this
        // fragment's lifecycle. If the legacy trades flag override is set when the result arrives,
        // the parent fragment is notified.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "atws.activity.feedback.feedback_bottom_sheet",
            this
        ) { _, _ ->
            if (FlagOverrides.isEnabled("FORCE_LEGACY_TRADES")) {
                notifyParentFragment()
            }
        }

        val subscription = getOrCreateSubscription()

        // The subscription must also implement TradesAdapter.TradesSubscription, otherwise this
        // cast throws. The adapter also gets the view lifecycle.
        tradesAdapter = TradesAdapter((subscription as TradesAdapter.TradesSubscription), m_tradesRecyclerView, viewLifecycleOwner.lifecycle)
        m_tradesRecyclerView.adapter = tradesAdapter

        filtersAdapter = FiltersAdapter(this)
        m_filtersRecyclerView.adapter = filtersAdapter

        initViewModel()

        subscribeToViewModels()

        if (bundle == null) {
            val args = arguments
            if (args != null) {
                // The symbol comes from the string argument, or from the contract details parcel
                // when that string is empty. With neither, no symbol filter is applied and
                // loadTrades is not called here.
                var intentSymbol = args.getString("atws.activity.symbol")
                if (StringUtils.isEmpty(intentSymbol)) {
                    intentSymbol = arguments?.getParcelable<ContractDetailsData>("atws.contractdetails.data")?.contract()?.getSymbol()
                }

                intentSymbol?.let {
                    (getSubscription() as UnlimitedTradesSubscription?)?.let { unlimitedSubscription ->
                        unlimitedSubscription.applySymbolFilter(
                            setOf(FilterTradesViewModel.TradeFilter(it, FilterTradesViewModel.TradeFilterType.SYMBOL)),
                            false
                        )
                        unlimitedSubscription.loadTrades()
                    }
                }
            }
        }
    }

    /**
     * This hook and the three below are left empty; here the list, summary and counts are updated
     * by the observers set up in subscribeToViewModels.
     */
    override fun refreshTrades() {
        // do nothing
    }

    override fun onTradesUpdated() {
        // do nothing
    }

    override fun onTradesDataChanged() {
        // do nothing
    }

    override fun onTradesCleared() {
        // do nothing
    }

    /**
     * Returns control to the parent only when legacy trades mode is on and no tax optimizer was
     * requested.
     */
    override fun onRefreshTrades() {
        if (BaseTradesFragment.isLegacyTradesMode() && !isTaxOptimizerRequested()) {
            notifyParentFragment()
        }
    }

    /**
     * Open so subclasses can use another layout. That layout still needs every id read with
     * requireViewById in createViewGuarded, or view creation throws.
     */
    open fun getLayoutResId(): Int {
        return R.layout.unlimited_trades_fragment
    }

    private fun applyDateRangeToSubscription(selectedRange: DateSelectBottomSheetDialogFragment.PreCreatedDateRange, dates: Pair<Date, Date>?) {

        (getSubscription() as UnlimitedTradesSubscription?)?.setDateRange(selectedRange, dates)

    }

    /**
     * When the fragment has no activity the field stays unset, and the next read of
     * m_filterTradesViewModel throws.
     */
    fun initViewModel() {
        activity?.let {
            m_filterTradesViewModel = ViewModelProvider(it).get(FilterTradesViewModel::class.java)
        }
    }

    /**
     * Binds holders, LiveData observers and Flow collectors to viewLifecycleOwner, so they all end
     * with the view and are set up again on the next onViewCreatedGuarded. The Flows are collected
     * only while the view is at least STARTED, and collection restarts each time it returns to
     * STARTED.
     */
    fun subscribeToViewModels() {
        val subscription = (getOrCreateSubscription() as UnlimitedTradesSubscription)
        statusUI?.bind(viewLifecycleOwner, subscription.getRequestStateLiveData())
        summaryUI?.bind(
            viewLifecycleOwner,
            subscription.getRequestStateLiveData(),
            subscription.getSearchEnabledLiveData(),
            subscription.getTradesLiveData(),
            subscription.getPendingMessageLiveData(),
            subscription.getTotalTradesCountLiveData()
        )

        // The list container is shown only when the request SUCCEEDED and the current trades are
        // non-empty; a null trade list counts as empty. The IN_PROGRESS_LONG state also shows a
        // snackbar for 5000 ms whose action stops the slow request.
        subscription.getRequestStateLiveData().observe(viewLifecycleOwner) { state ->
            val hasTrades = state == UnlimitedTradesSubscription.RequestState.SUCCEEDED
                    && subscription.getTradesLiveData().value?.isNotEmpty() == true
            m_tradeListContainer.visibility = if (hasTrades) View.VISIBLE else View.GONE
            if (state == UnlimitedTradesSubscription.RequestState.IN_PROGRESS_LONG) {
                val snackbar = Snackbar.make(m_coordinator, ResourceStrings.getString(2132086095), 5000).apply {
                    setAction(ResourceStrings.getString(2132083105)) {
                        (getSubscription() as UnlimitedTradesSubscription?)?.stopSlowRequest()
                    }
                    addCallback(object : Snackbar.Callback() {})
                }
                showSnackbar(snackbar)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Both the trades Flow and the summary Flow below push into the same trade adapter
                // through submitAggTradeList.
                subscription.getTradesState().collect { trades ->
                    tradesAdapter?.submitAggTradeList(trades)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscription.getFiltersState().collect { data ->
                    filtersAdapter?.submitFilters(data)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscription.getSummaryState().collect { items ->
                    tradesAdapter?.submitAggTradeList(items)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each trade-details event starts TradeDetailsActivity through openTradeDetails,
                // which subclasses can override.
                subscription.getOpenTradeDetailsEvents().collect { event ->
                    openTradeDetails(event)
                }
            }
        }

        hasMoreUI?.bind(
            viewLifecycleOwner,
            subscription.getHasMoreLiveData(),
            subscription.getMaxResultsReachedLiveData(),
            subscription.getFilterSetLiveData(),
            subscription.getPendingMessageLiveData()
        )

        // trades list
        subscription.getTradesLiveData().observe(viewLifecycleOwner) { trades ->
            if (subscription.getRequestStateLiveData().value == UnlimitedTradesSubscription.RequestState.SUCCEEDED) {
                // Visibility is checked again here only in the SUCCEEDED state, so trades that
                // change after that state was set still update the container. Every trades change
                // also recomputes the filter options.
                m_tradeListContainer.visibility = if (trades!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
            updateFilterOptions()
        }

        subscription.getLoadingLiveData().observe(viewLifecycleOwner) { isLoading ->
            val showPnl = isLoading || (subscription.getTradesCountLiveData().value ?: 0) > 0
            // The P&L views are shown while loading or when the trade count is above zero; a null
            // count counts as zero. While loading, the P&L shows placeholder text in NORMAL
            // privacy mode with a fixed tint and cannot be tapped. setPnlValue switches back to
            // HIDE once a non-NaN value arrives.
            m_pnl.visibility = if (showPnl) View.VISIBLE else View.GONE
            m_pnlTag.visibility = if (showPnl) View.VISIBLE else View.GONE
            m_pnlInfo.visibility = if (showPnl) View.VISIBLE else View.GONE
            m_numOfTradesTextView.visibility = if (hasTradesToShow()) View.VISIBLE else View.GONE
            if (isLoading) {
                val pnlView = m_pnl
                pnlView.setPrivacyDisplayMode(PrivacyDisplayMode.NORMAL)
                pnlView.backgroundTintList = ColorStateList.valueOf(BaseUIUtil.getThemeColor(m_pnl, 2130969314))
                pnlView.text = ResourceStrings.getString(2132085387)
                pnlView.isEnabled = false
            }
        }

        // The count is formatted with grouping for NumberUtils.locale; for example, 1234 in an
        // English locale becomes 1,234 before it goes into the resource string. P&L visibility
        // uses the same result as the loading observer: visible while loading, or when not loading
        // and the count is above zero.
        subscription.getTradesCountLiveData().observe(viewLifecycleOwner) { number ->
            m_numOfTradesTextView.text = ResourceStrings.getFormattedString(
                2132085129,
                NumberFormat.getNumberInstance(NumberUtils.locale).format(number)
            )
            m_numOfTradesTextView.visibility = if (hasTradesToShow()) View.VISIBLE else View.GONE
            val showPnl = subscription.getLoadingLiveData().value == true
                    || (subscription.getLoadingLiveData().value != true && (number ?: 0) > 0)
            m_pnl.visibility = if (showPnl) View.VISIBLE else View.GONE
            m_pnlTag.visibility = if (showPnl) View.VISIBLE else View.GONE
            m_pnlInfo.visibility = if (showPnl) View.VISIBLE else View.GONE
        }

        // date range
        subscription.getDateRangeLiveData().observe(viewLifecycleOwner) { dateRange ->
            m_dateRangeTitle.text = (getSubscription() as UnlimitedTradesSubscription?)?.getCustomDateRangeTitle()
                ?: dateRange.title
        }

        // sort
        sortUI?.bind(viewLifecycleOwner, subscription.getSortTypeLiveData(), subscription.getTradesLiveData())

        // The dates are compared with Pair equality, so a single date is shown only when from and
        // to are exactly the same instant. Otherwise both are formatted with the default locale's
        // date format and joined by " - ".
        subscription.getDatesLiveData().observe(viewLifecycleOwner) { dates ->
            val from = dates.first
            val to = dates.second
            m_interval.text = if (from == to) {
                DateFormat.getDateInstance().format(from)
            } else {
                DateFormat.getDateInstance().format(from) + " - " + DateFormat.getDateInstance().format(to)
            }
        }

        // The total P&L is written only when not loading and percent mode is off. The daily
        // observer below writes only when not loading, percent mode is on and legacy mode is on.
        // So for a given stored preference, at most one of the two writes.
        subscription.getTotalPnlLiveData().observe(viewLifecycleOwner) { totalPnl ->
            if (subscription.getLoadingLiveData().value != true && !PersistentSettings.instance.isUnlimitedTradesPnlInPercentage()) {
                setPnlValue(totalPnl!!)
            }
        }

        subscription.getDailyPnlLiveData().observe(viewLifecycleOwner) { dailyPnl ->
            if (subscription.getLoadingLiveData().value != true && PersistentSettings.instance.isUnlimitedTradesPnlInPercentage() && forceLegacyTrades) {
                setPnlValue(dailyPnl!!)
            }
        }

        // getPillsHidden must be exactly false for pills to show, so a null result hides them. An
        // empty filter set passes the all() check, so the row is shown with an empty pill list.
        subscription.getFilterSetLiveData().observe(viewLifecycleOwner) { set ->
            val showPills = (getSubscription() as UnlimitedTradesSubscription?)?.getPillsHidden() == false
            // pills are shown only when every active filter can be displayed as a pill
            if (showPills && set!!.all { it.type.displayPill }) {
                m_filtersLayout.visibility = View.VISIBLE
                filtersAdapter?.submitFilters(set.filter { it.type.displayPill })
            } else {
                m_filtersLayout.visibility = View.GONE
            }
        }

        // A null selection is ignored. Any other set replaces the subscription's filters through
        // applyFilters.
        m_filterTradesViewModel.selectedFilters.observe(viewLifecycleOwner) { set ->
            if (set != null) {
                (getSubscription() as UnlimitedTradesSubscription?)?.applyFilters(set)
            }
        }

        // Only the first emission after setup or setupGroupings is passed with firstLoad true;
        // every later emission passes false.
        m_filterTradesViewModel.switches.observe(viewLifecycleOwner) { groups ->
            subscription.applyGroupings(groups, firstLoad)
            firstLoad = false
        }

        // Both the search and the filter entry points are enabled exactly when the count is above
        // zero, so a count of 0 disables them.
        subscription.getSearchEnabledLiveData().observe(viewLifecycleOwner) { count ->
            m_searchIcon.isEnabled = count > 0
            m_filterPill.isEnabled = count > 0
        }

        // Existing banners are removed before the new list is shown, so banners do not pile up
        // across updates.
        subscription.getContractClarificationLiveData().observe(viewLifecycleOwner) { banners ->
            contractClarificationLogic?.let {
                it.clearBanners()
                it.showClarifications(banners!!, ContractClarificationOrigin.POSITION_LIST)
            }
        }

        // A non-null message adds an action button that opens it, but only when trade messages are
        // enabled. A null message leaves earlier filter buttons as they are.
        subscription.getPendingMessageLiveData().observe(viewLifecycleOwner) { message ->
            if (message != null && FeatureFlags.isTradeMessagesEnabled()) {
                val title = ResourceStrings.getString(2132083904)
                m_filterTradesViewModel.setFilterButtons(
                    listOf(FilterItems.ActionItem(2131231756, title) { openPendingMessage() })
                )
            }
        }

        // Account grouping is offered only when pills are disabled, because setupGroupings
        // receives the negated value.
        subscription.getPillsEnabledLiveData().observe(viewLifecycleOwner) { isEnabled ->
            if (isEnabled != null) {
                setupGroupings(!isEnabled)
            }
        }
    }

    /**
     * The tint is set first: a fixed theme tint when refreshPrivacyMode returns true, otherwise
     * the P&L color of the value formatted to two decimals. NaN clears the text and leaves the
     * privacy display mode unchanged. Any other value switches to HIDE and shows the formatted
     * number, with a trailing % in percent mode or with the base currency otherwise.
     */
    fun setPnlValue(value: Double) {
        val pnlView = m_pnl
        val pnlText = NumberUtils.formatDecimal(value, 2).toString()
        pnlView.backgroundTintList = if (pnlView.refreshPrivacyMode()) {
            ColorStateList.valueOf(BaseUIUtil.getColorFromAttr(pnlView.context, 2130969314))
        } else {
            ColorStateList.valueOf(BaseUIUtil.getPnlColor(pnlText, pnlView.context))
        }
        val text: CharSequence = if (value.isNaN()) {
            ""
        } else {
            pnlView.setPrivacyDisplayMode(PrivacyDisplayMode.HIDE)
            if (PersistentSettings.instance.isUnlimitedTradesPnlInPercentage()) {
                TextFormatter.formatWithCurrency(null, pnlText, true) + "%"
            } else {
                TextFormatter.formatWithCurrency(
                    (getSubscription() as UnlimitedTradesSubscription?)?.getBaseCurrency(),
                    pnlText,
                    true
                )
            }
        }
        pnlView.text = text
    }

    /**
     * Splits the active filters into those shown on the filter screen and the rest. Trades are
     * narrowed only by the rest, so the options offered come from trades that pass the filters the
     * screen does not show. Without a subscription, the trade list passed on is null.
     */
    fun updateFilterOptions() {
        val screenFilters = ArrayList<FilterTradesViewModel.TradeFilter>()
        val otherFilters = HashSet<FilterTradesViewModel.TradeFilter>()
        (getSubscription() as UnlimitedTradesSubscription?)?.getFilterSetLiveData()?.value?.forEach { filter ->
            if (filter.type.showOnFiltersScreen) {
                screenFilters.add(filter)
            } else {
                otherFilters.add(filter)
            }
        }
        val trades = (getSubscription() as UnlimitedTradesSubscription?)?.getAllTrades()?.filter {
            FilterTradesViewModel.TradeFilterType.matches(it, otherFilters)
        }
        m_filterTradesViewModel.updateAvailableFilters(trades, screenFilters)
    }

    /**
     * Account grouping is added only when requested. It defaults to off and ID grouping defaults
     * to on; each default is replaced by its persistedData when that is set. firstLoad is reset so
     * the resulting switches emission is applied as a first load.
     */
    fun setupGroupings(withAccountGrouping: Boolean) {
        val groups = ArrayList<FilterItems.Group>(1)
        if (withAccountGrouping) {
            val byAccount = UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT
            groups.add(FilterItems.Group(byAccount.id, byAccount.title, byAccount.persistedData ?: false))
        }
        val byId = UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID
        groups.add(FilterItems.Group(byId.id, byId.title, byId.persistedData ?: true))
        firstLoad = true
        m_filterTradesViewModel.setSwitches(groups)
    }

    /**
     * Shows the intro hint until it is dismissed. Dismissing stores the flag at once, then fades
     * the hint out over 500 ms and hides it when the animation ends. With no settings, or when the
     * hint was already dismissed, the hint keeps the visibility set by the layout.
     */
    open fun setupHintView(view: View) {
        val hintView = view.findViewById<View>(2131427955)
        val settings = PersistentSettings.instance
        if (settings != null && !settings.isUnlimitedTradesIntroDismissed()) {
            hintView.visibility = View.VISIBLE
            hintView.findViewById<View>(2131429753).setOnClickListener {
                PersistentSettings.instance?.setUnlimitedTradesIntroDismissed(true)
                hintView.animate().alpha(0.0f).setDuration(500L).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        hintView.visibility = View.GONE
                    }
                })
            }
        }
    }

    /**
     * The chosen sort type goes to the subscription with false as the second argument.
     */
    private fun applySortType(sortType: SortSelectBottomSheetDialogFragment.SortType) {
        (getSubscription() as UnlimitedTradesSubscription?)?.setSortType(sortType, false)
    }

    /**
     * Percent mode reads the daily P&L, otherwise the total P&L. A missing subscription or a null
     * value gives NaN, which setPnlValue shows as empty text.
     */
    fun getPnlValue(percentMode: Boolean): Double {
        val value = if (percentMode) {
            (getSubscription() as UnlimitedTradesSubscription?)?.getDailyPnlLiveData()?.value
        } else {
            (getSubscription() as UnlimitedTradesSubscription?)?.getTotalPnlLiveData()?.value
        }
        return value ?: Double.NaN
    }

    /**
     * The count is shown only when the state is not FAILED_BACKEND, FAILED_SSO or MIDNIGHT,
     * has-more is false, the count is known and nothing is loading. A null count maps to -1 and
     * fails the check, while 0 passes. For example, SUCCEEDED with count 0, no more results and
     * not loading returns true, so "0 trades" is shown.
     */
    fun hasTradesToShow(): Boolean {
        val subscription = getOrCreateSubscription() as UnlimitedTradesSubscription
        val state = subscription.getRequestStateLiveData().value
        val currentLegacyTradesMode = subscription.getHasMoreLiveData().value ?:false
        val tradesCount = subscription.getTradesCountLiveData().value?: -1
        val isLoading = subscription.getLoadingLiveData().value ?: false

        return state != UnlimitedTradesSubscription.RequestState.FAILED_BACKEND
                && state != UnlimitedTradesSubscription.RequestState.FAILED_SSO
                && state != UnlimitedTradesSubscription.RequestState.MIDNIGHT
                && !currentLegacyTradesMode
                && tradesCount > -1
                && !isLoading
    }

    /**
     * Open so subclasses can change how the slow-request snackbar is shown.
     */
    open fun showSnackbar(snackbar: Snackbar) {
        snackbar.show()
    }

    /**
     * The trade JSON and code description from the event go to TradeDetailsActivity as intent
     * extras.
     */
    open fun openTradeDetails(event: OpenTradeDetailsEvent) {
        val intent = Intent(activity, TradeDetailsActivity::class.java).apply {
            putExtra("atws.trade.unlimited.json", event.tradeJson)
            putExtra("atws.trade.unlimited.code_desc", event.codeDescription)
        }
        startActivity(intent)
    }

    /**
     * The subscription's filters are reset before the view model's selection is cleared.
     */
    override fun onFilterReset() {
        (getSubscription() as UnlimitedTradesSubscription?)?.resetFilters()
        m_filterTradesViewModel.clearSelectedFilters()

    }

    /**
     * The subscription applies the change first; then the filter is removed from the view model's
     * selection.
     */
    override fun onFilterChanged(filter: FilterTradesViewModel.TradeFilter) {
        (getSubscription() as UnlimitedTradesSubscription?)?.applyFilterChange(filter)
        m_filterTradesViewModel.removeFilter(filter)
    }

    /**
     * forceLegacyTrades lives in the companion, so every instance reads the same value. The init
     * block, the P&L click handler and the P&L observers all read it, and it is not saved here.
     */
    companion object {
        private var forceLegacyTrades: Boolean = false

        fun toggleLegacy() {
            setLegacy(!isLegacy())
        }

        fun isLegacy() : Boolean  = forceLegacyTrades

        fun setLegacy(state: Boolean) {
            forceLegacyTrades = state
        }
    }

}
