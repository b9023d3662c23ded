/*
 * A read-only quotes list for a predefined search screen that loads more results as the user
 * scrolls. QuoteFragmentHelper supplies the subscription and logo handling, and an externally
 * attached SearchController provides refresh and loadRecords. When the scroll listener sees the
 * last row, it creates a one-shot RecordListCallback and requests records for the industry code
 * argument. It then turns each Record into a Contract and appends the contracts to the adapter. It
 * clears the callback afterwards, so the next end-of-list scroll can load again. Arguments decide
 * the screen name, column widths and whether a row selection is redirected to a
 * ContractSelectionListener host.
 */
package atws.impact.quotes

import atws.app.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.quotes.QuoteFragmentHelper
import app.quotes.QuotesAdapter
import app.quotes.QuotesSearchSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.logos.CompanyLogoManager
import atws.shared.ui.table.FixedColumnTableLayoutManager
import control.AppType
import control.Record
import control.ControlRegistry
import watchlist.QuoteRow
import watchlist.QuotesPage
import resources.ResourceStrings
import app.contract.Contract
import contractdetails.ContractDetailsData

class ImpactQuotesPredefinedFragment : ImpactQuotesFragment<QuotesSearchSubscription?>() {
    /**
     * Built together with the fragment. It supplies the subscription from createSubscription and
     * starts or stops logos across attach and detach.
     */
    private val presenter: QuoteFragmentHelper = QuoteFragmentHelper(this)

    /**
     * Non-null only while a page load is outstanding, and it acts as the in-flight guard for the
     * scroll listener.
     */
    private var recordListCallback : RecordListCallback? = null
    /**
     * Set from outside through attachSearchController. While it is null, refreshResults does
     * nothing and no records request is made.
     */
    private var searchController: SearchController? = null

    /**
     * Add-to-watchlist result listener on LocalBroadcastManager, registered in
     * onViewCreatedGuarded and unregistered in clearRootView. Errors are ignored, and messages
     * redraw the whole adapter after the base handling.
     */
    private val m_broadcastReceiver: ImpactQuotesUtils.AddToWatchlistResultBroadcastReceiver = object : ImpactQuotesUtils.SimpleAddToWatchlistResultBroadcastReceiver() {
        override fun onError(intentValue: String) {}

        override fun onMessage(notifyMessage: String) {
            super.onMessage(notifyMessage)
            quotesAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId6(): Int {
        return R.layout.fragment_quotes_predefined
    }

    /**
     * Delegates to the attached controller and does nothing if none is attached.
     */
    fun refreshResults() {
        searchController?.refresh()
    }

    fun attachSearchController(searchController: SearchController?) {
        this.searchController = searchController
    }

    override fun isEditable(): Boolean {
        return false
    }

    override fun onAttachGuarded2(context: Context?) {
        // Logos start before the base attach and stop in onDetach before the base detach, which
        // keeps the two paired for each attach cycle.
        presenter.subscribeLogos()
        super.onAttachGuarded2(context)
    }

    override fun onDetach() {
        presenter.unsubscribeLogos()
        super.onDetach()
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): QuotesSearchSubscription {
        // The key and extraData are not used, because the subscription always comes from the
        // presenter.
        return presenter.orCreateFragment
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateViewGuarded(inflater, container, savedInstanceState)
        return rootView
    }

    override fun createScrollListener(): RecyclerView.OnScrollListener? {
        return scrollListener
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        /**
         * Listen to scroll changes and determine if the end of the list is reached, and we have not loaded all records yet.
         *
         * @param recyclerView   To get RecyclerView layoutManager and check if the last record is visible
         * @param dx             X displacement
         * @param dy             Y displacement
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager
            // Only the table layout manager can trigger paging, so any other layout manager never
            // loads more rows.
            if (layoutManager is FixedColumnTableLayoutManager) {
                val lastVisibleIndex = layoutManager.findLastVisibleItemPosition()
                val rows: List<QuoteRow>? = quotesAdapter?.rowsList
                if (rows != null) {
                    // Example: with 20 rows loaded, the next page is requested once position 19 is
                    // the last visible one.
                    if (lastVisibleIndex + 1 == rows.size) {// last index is visible

                        // A non-null callback means a load is already in progress, so repeated
                        // scroll events near the end do not start duplicate loads. Loading only
                        // happens when the host activity implements ContractSelectionListener.
                        if (recordListCallback == null && activity is ContractSelectionListener) {
                            recordListCallback = object : RecordListCallback {
                                    override fun onRecordsLoaded(results: List<*>) {
                                        val list = ArrayList<Contract>().apply {
                                            results.forEach { record ->
                                                record as Record?
                                                val contract = Contract(record?.conidEx())
                                                contract.update(record)

                                                // Small mark logos are requested for each record,
                                                // and only when the presenter reports that logos are
                                                // shown.
                                                if (presenter.isShowLogos) {
                                                    CompanyLogoManager.getInstance().requestLogo(
                                                        record, CompanyLogoManager.CompanyLogoType.MARK_SMALL
                                                    )
                                                }
                                                add(contract)
                                            }
                                            // All converted contracts are appended in one call.
                                            // Clearing the guard afterwards lets the next
                                            // end-of-list scroll request another page.
                                            quotesAdapter?.addItems(this)
                                            recordListCallback = null
                                        }
                                    }
                                }
                            // The industry code argument is passed as the screen code. The !!
                            // holds because the field was assigned just above.
                            searchController?.loadRecords(arguments?.getString("impact.search.industry_code"), recordListCallback!!)
                        }
                    }
                }
            }
        }
    }


    /**
     * Lets onRowClicked go through the presenter's visibility check and still reach the base click
     * handling.
     */
    private fun onListItemClickInt(position: Int, adapter: RecyclerView.Adapter<*>) {
        super.onRowClicked(position, adapter)
    }

    override fun createSubscriptionKeyImpl(className: String, key: BaseSubscription.SubscriptionKey?, age: Int): BaseSubscription.SubscriptionKey {
        // Appends the screen name to the class name, so each predefined layout gets a distinct
        // subscription key. Example: class Q with screen MOST_ACTIVE_OPTIONS gives key
        // QMOST_ACTIVE_OPTIONS.
        return super.createSubscriptionKeyImpl("$className${getScreenName()}", key, age)
    }

    fun onAttachGuarded() {
        // base behaviour is deliberately skipped
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // requireActivity throws when no activity is attached, so registration stays in this view
        // callback.
        m_broadcastReceiver.register(LocalBroadcastManager.getInstance(requireActivity()))
    }

    override fun clearRootView() {
        // Unregisters before the base teardown, mirroring the registration in
        // onViewCreatedGuarded.
        m_broadcastReceiver.unregister(LocalBroadcastManager.getInstance(requireActivity()))
        super.clearRootView()
    }

    override fun getFragmentName(): String? {
        return "ImpactQuotesPredefinedFragment"
    }

    override fun getScreenName(): String {
        // Uses the layout id argument when present, otherwise a recent-contracts default that
        // depends on the app type.
        return requireArguments().getString("atws.layout_id",if (AppType.globalTrader()) "GLOBAL_SEARCH_CONTRACTS_RECENT" else "IMPACT_SEARCH_CONTRACTS_RECENT")
    }

    override fun createAdapter(m: QuotesPage, isSnapshot: Boolean): app.quotes.QuotesAdapter? {
        // max width for options columns
        val layoutId = requireArguments().getString("atws.layout_id")
        return object : app.quotes.QuotesAdapter(
            this@ImpactQuotesPredefinedFragment,
            m,
            isSnapshot,
            refreshState,
            quotesSubscription,
            R.layout.item_layout_quotes_row_new,
            R.layout.item_layout_cs_data, R.layout.item_impact_quotes_legend_row,
            arguments?.getString("atws.layout_id")) {
            override fun getMinCellWidth(): Int {
                // Only these two options layouts get the fixed column width dimension, and every
                // other layout keeps the base minimum.
                return if (layoutId == "IMPACT_SEARCH_CONTRACTS_RECENT_OPTIONS" || layoutId == "MOST_ACTIVE_OPTIONS") {
                    ResourceStrings.getDimension(R.dimen.wsh_columnTableColumnWidth)
                } else {
                    super.getMinCellWidth()
                }
            }

            override fun refreshRows() {
                // Rows refresh only after owner approval, and a call made before approval is
                // simply dropped.
                val isOwnerApproved = ControlRegistry.getInstance().sessionTracker.isOwnerApproved
                if (isOwnerApproved) {
                    super.refreshRows()
                }
            }
            override fun rowTypeOf(m: QuoteRow?): Int {
                // Every row reports type 3, so all rows share one view type whatever the QuoteRow
                // holds.
                return 3
            }
        }
    }

    override fun onRowClicked(position: Int, adapter: RecyclerView.Adapter<*>) {
        // The click reaches onListItemClickInt only if the presenter finds the fragment visible.
        presenter.invokeIfVisible(position, adapter, ::onListItemClickInt)
    }

    override fun onRowSelected(row: QuoteRow?, adapter: app.quotes.QuotesAdapter?, position: Int) {
        // With redirect on, the selection goes only to a ContractSelectionListener host. Any other
        // host gets no action, and a null row is logged and dropped.
        val shouldRedirectQuotes = requireArguments().getBoolean("atws.selectcontract.redirect", false)
        if (shouldRedirectQuotes) {
            if (activity is ContractSelectionListener) {
                row ?: run { logger.warn("contractRowClicked:: row is null") }
                row?.also {
                    (activity as ContractSelectionListener).onContractSelected(
                        ContractDetailsData(
                            it.contract,
                            it.record?.conidEx()
                        )
                    )
                }
            }
        } else {
            super.onRowSelected(row, adapter, position)
        }
    }

    override fun usesOwnSubscription(): Boolean {
        return false
    }

    override fun openContractDetails(adapter: app.quotes.QuotesAdapter?, row: QuoteRow?, replace: Boolean, toastMessage: String?) {
        super.openContractDetails(adapter, row, replace, toastMessage)
        presenter.finishIfNotKept()
    }

    interface RecordCallback {
        fun onRecordSelected(record: Record)
    }

    /**
     * Host activities implement this to get selections when redirect is on, and it is also
     * required for paging to run.
     */
    interface ContractSelectionListener {
        fun onContractSelected(contractDetailsData: ContractDetailsData)
    }

    /**
     * The results are expected to be Record elements, which the scroll listener converts to
     * Contracts.
     */
    interface RecordListCallback {
        fun onRecordsLoaded(results: List<*>)
    }

    /**
     * loadRecords must eventually call onRecordsLoaded on the given callback, because that call is
     * the only place the paging guard is cleared.
     */
    interface SearchController : RecordCallback {
        fun refresh()

        fun loadRecords(screenCode: String?, recordListCallback: RecordListCallback)
    }
}
