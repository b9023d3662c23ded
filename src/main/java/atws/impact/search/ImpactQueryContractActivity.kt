/*
 * A contract search screen with two views that swap on screen state. In RECENT_SEARCH it shows
 * either scanner tabs (a ViewPager2 linked to a TabLayout) or a single quote list container
 * fragment. In TYPE_AHEAD_SEARCH it shows a RecyclerView of type-ahead results. Results and
 * loading signals arrive through base-class overrides, which switch between the result list, a
 * loading view and a no-results view. A logo listener lives from onCreateGuarded to onDestroy, and
 * a watchlist result receiver from onStart to onStop.
 */
package atws.impact.search

import atws.app.R
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import atws.activity.base.BaseActivity
import atws.activity.selectcontract.BaseQueryContractActivity
import atws.activity.selectcontract.BaseQuoteListContainerFragment
import atws.activity.selectcontract.ContractListAdapter
import atws.activity.selectcontract.QueryContractSubscription
import atws.activity.selectcontract.QueryContractSubscription.ScreenState
import atws.activity.selectcontract.QueryContractSubscription.ScreenState.RECENT_SEARCH
import atws.activity.selectcontract.QueryContractSubscription.ScreenState.TYPE_AHEAD_SEARCH
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.impact.quotes.ImpactQuotesUtils
import atws.impact.search.scanner.ImpactQuoteListContainerFragment
import atws.impact.search.scanner.QuoteListAndScannerFragmentAdapter
import atws.impact.search.scanner.ScannerType
import atws.shared.logos.CompanyLogoManager
import atws.shared.selectcontract.RedirectTarget
import atws.shared.ui.table.RowDividerDecoration as TableRowDecoration
import atws.shared.util.BaseUIUtil
import atws.ui.AsciiEditText
import capabilities.IOptionsUserCapabilitiesHelper
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import contract.ContractMessage
import contract.ContractSelector
import contractdetails.ContractDetailsData
import app.contract.SecurityType as SecType
import app.contract.ContractGroup as TypeGroupItem
import app.contract.ContractGroup as TypeGroupSubsection
import control.ControlRegistry
import control.FeatureFlags
import java.util.ArrayList
import resources.ResourceStrings
import remotefileloader.BaseRemoteFileDownloader
import app.selectcontract.ui.TypeAheadAdapter as TypeAheadContractAdapter
import utils.Logger

class ImpactQueryContractActivity : BaseQueryContractActivity(), ImpactQuotesPredefinedFragment.ContractSelectionListener {
    lateinit var m_typeAheadRecyclerView: RecyclerView
    lateinit var m_typeAheadLoading: View
    lateinit var m_editor: AsciiEditText
    lateinit var m_typeAheadAdapter: TypeAheadContractAdapter
    lateinit var m_instrumentSuggestionsContainer: LinearLayout
    lateinit var m_typeAheadNoResults: View
    /**
     * A snapshot of the options feature flag, taken in onCreateGuarded. onResumeGuarded compares
     * it with the live flag to decide whether the single list fragment must be rebuilt.
     */
    private var optionsFlag: Boolean = false
    /**
     * Both callback arguments are ignored, so any logo download triggers refreshTypeAhead. That
     * method redraws rows only while type-ahead results are on screen.
     */
    private val logoListener = BaseRemoteFileDownloader.LogoDownloadListener { _, _ -> refreshTypeAhead() }

    override fun supportsNavigationMenu(): Boolean = false
    override fun runQuery() {}

    val isTabsEnabled = true

    val layoutResId = R.layout.query_contract_scanner

    override fun getLogTag() = "ImpactQueryContractActivity"

    // Scanner tabs are shown unless this is a swap or redirect search without a required derivative sec type
    fun usesScannerTabs() = intent.hasExtra("atws.selectcontract.required_derivative_sec_type") || !(intent.getBooleanExtra("atws.form.selectcontract.swap_contract_search", false) || hasRedirectTarget())

    override fun getSearchEditText(): AsciiEditText = m_editor

    /**
     * This is true only when there is no required derivative sec type, a swap flag or redirect
     * target is present, and no fund family conidex extra is set. For example, a swap flag with
     * neither of the other extras gives true, and usesScannerTabs is then false. Whenever this is
     * true, usesScannerTabs is false.
     */
    val isSwapContractSearch: Boolean
        get() =
            !intent.hasExtra("atws.selectcontract.required_derivative_sec_type") && (intent.getBooleanExtra("atws.form.selectcontract.swap_contract_search", false) || hasRedirectTarget()) && !intent.hasExtra("atws.form.selectcontract.fund_family_conidex")

    val isAddToWatchlistEnabled = false

    val hasSearchHint: Boolean
        get() = true

    /**
     * Returns null when the activity was started without a required derivative sec type.
     */
    override fun getSearchKey(): String? = intent.getStringExtra("atws.selectcontract.required_derivative_sec_type")

    override fun supportsCustomRedirect(t: RedirectTarget?): Boolean = RedirectTarget.isCustomRedirect(t)

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The container type is set before setContentView so it is in place when the layout is
        // installed.
        containerType = BaseActivity.ContainerType.COORDINATOR_LAYOUT
        setContentView(R.layout.query_contract_layout)

        m_typeAheadRecyclerView = findViewById(R.id.type_ahead_recycler_view)
        m_typeAheadLoading = findViewById(R.id.type_ahead_loading)
        m_instrumentSuggestionsContainer = findViewById(R.id.quote_list_container)
        m_editor = findViewById(R.id.search_edit_text)
        // Characters the ASCII editor rejects are not inserted; the user gets a long toast
        // instead.
        getSearchEditText().setInvalidCharacterListener(object : AsciiEditText.InvalidCharacterListener {
            override fun onInvalidCharacterArrived(charValue: Char) {
                Toast.makeText(this@ImpactQueryContractActivity, ResourceStrings.getString(R.string.SEARCH_EXTENDED_KEY_FOR_INVALID_CHARACTERS), Toast.LENGTH_LONG).show()
            }
        })
        // The end icon clears the query and dismisses the keyboard in one tap.
        findViewById<TextInputLayout>(R.id.search_text_input_layout).setEndIconOnClickListener { _ ->
            m_editor.setText("")
            BaseUIUtil.hideKeyboard(this, m_editor.windowToken)
        }
        m_editor.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                BaseUIUtil.hideKeyboard(this, m_editor.windowToken)
            }
        }

        m_typeAheadNoResults = findViewById(R.id.type_ahead_no_results)

        // The lateinit views are assigned above this call, so overrides such as getSearchEditText
        // return a bound view if base setup calls them.
        super.onCreateGuarded(savedInstanceState)

        optionsFlag = FeatureFlags.isOptionsEnabled()

        if (usesScannerTabs()) {
            // The second argument is true when the chosen contract goes back to the caller or to a
            // redirect target. secTypeFilter and the options flag snapshot are also handed to the
            // pages.
            val adapter = QuoteListAndScannerFragmentAdapter(
                this,
                isReturnToParent() || hasRedirectTarget(),
                secTypeFilter,
                optionsFlag
            )
            val tabLayout = m_instrumentSuggestionsContainer.findViewById<TabLayout>(R.id.tabLayout)
            val viewPager = m_instrumentSuggestionsContainer.findViewById<ViewPager2>(R.id.viewPager)
            viewPager.adapter = adapter
            TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                tab.text = adapter.getPageTitle(position)
            }.attach()
            // The initial tab is chosen only on a fresh start, so a recreated activity keeps the
            // page it restores.
            if (savedInstanceState == null) {
                val st = intent.getIntExtra("atws.selectcontract.scanner_type", -1)
                // The extra holds a ScannerType ordinal, and -1 means it is absent. For example,
                // st = 0 selects the page for ScannerType.entries[0], while -1 passes null to
                // getPosition.
                viewPager.setCurrentItem(adapter.getPosition(if (st == -1) null else ScannerType.entries[st]), false)
            }
        } else {
            showContractListFragment()
        }

        // Type-ahead data changes only mark the subscription as pending, through
        // refreshSubscription.
        val listener = ContractListAdapter.DataChangeListener { refreshSubscription() }

        m_typeAheadAdapter = TypeAheadContractAdapter(this, listener)
        m_typeAheadRecyclerView.setAdapter(m_typeAheadAdapter)
        m_typeAheadRecyclerView.addItemDecoration(TableRowDecoration(this))

        setScreenState(RECENT_SEARCH)
        // Paired with removeListener in onDestroy so the singleton manager does not keep calling
        // into a destroyed activity.
        CompanyLogoManager.getInstance().addListener(logoListener)
        m_editor.requestFocus()
    }

    fun showContractListFragment() {
        // The container's existing views (the tab layout) are removed before the fragment is
        // placed in the same container id. The fragment is built from the intent extras, and this
        // method is also called again from onResumeGuarded.
        m_instrumentSuggestionsContainer.removeAllViews()
        val fragment: BaseQuoteListContainerFragment = createContainerFragment(intent.extras)
        supportFragmentManager.beginTransaction().replace(R.id.quote_list_container, fragment).commit()
    }

    override fun createSubscription(): QueryContractSubscription {
        val subscription = super.createSubscription()
        // The subscription from the base class is reused with its clear-top setting turned off.
        subscription.setClearTop(false)
        return subscription
    }

    /**
     * A contract picked in the predefined quotes fragment takes the same redirect path as a search
     * result, with no extra target.
     */
    override fun onContractSelected(cd: ContractDetailsData) {
        redirectContract(cd, null)
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // Only the single list fragment is rebuilt when the options flag has changed since it was
        // built. The tab adapter keeps the flag it was given at creation.
        if (!usesScannerTabs() && optionsFlag != FeatureFlags.isOptionsEnabled()) {
            optionsFlag = FeatureFlags.isOptionsEnabled()
            showContractListFragment()
        }
        val subscription = subscription
        // The type group is requested again on resume whenever the subscription still has none.
        if (subscription.typeGroup == null) {
            subscription.refreshTypeGroup()
        }
    }

    val secTypeFilter: SecType
        get() = SecType.get(intent.getStringExtra("atws.selectcontract.required_derivative_sec_type"))

    override fun onSearchTypeChanged(lastSearchType: ContractMessage.SearchType) {
        // The callback may arrive off the main thread, so the view change is posted to the UI
        // thread. A search type change always shows the no-results panel until new results arrive.
        runOnUiThread { showNoResults() }
    }

    override fun showTypeAheadResults(list: List<TypeGroupItem>?, listContractConids: List<String>?, contractsMap: Map<String, String>?) {
        // A null list scrolls back to the top and empties the adapter, which clears the previous
        // results.
        if (list == null) {
            m_typeAheadRecyclerView.getLayoutManager()!!.scrollToPosition(0)
            m_typeAheadAdapter.setItems(ArrayList())
        } else {
            val result = ArrayList<TypeGroupSubsection>()
            // Both type aliases name ContractGroup, so each element is copied into the new list
            // unchanged.
            for (contract in list) {
                result.add(contract as TypeGroupSubsection)
            }

            val subscription = subscription
            // The futures flag becomes a Boolean, with false used as the fallback.
            val typeAheadFuture = Logger.toBoolean(subscription.showFuturesFlag(), false)
            m_typeAheadAdapter.setFilteredItems(filterContracts(result), buildSearchPattern(subscription.searchText),
                !isReturnToParent(), subscription.filterSettings(null), typeAheadFuture, false)
        }

        // Only a non-empty list switches the view back from no-results. An empty result leaves the
        // visibility as it was. The count announced is the adapter's itemCount; for example, 3
        // rows read the plural form for 3.
        if (!m_typeAheadAdapter.isItemListEmpty()) {
            m_typeAheadRecyclerView.visibility = View.VISIBLE
            m_typeAheadNoResults.visibility = View.GONE
            m_editor.announceForAccessibility(ResourceStrings.getPlural(R.plurals.ACCESSIBILITY_NUM_RESULTS, m_typeAheadAdapter.itemCount))
        }
    }

    override fun clearResults() {
        // The popular-contracts hint appears only when type-ahead mode is active and has no rows.
        if (screenState == TYPE_AHEAD_SEARCH && m_typeAheadAdapter.itemCount == 0) {
            showHint(ResourceStrings.getString(R.string.DO_YOU_WOULD_LIKE_A_POPULAR))
        }
    }

    override fun setTypeAheadLoadingVisible(visible: Boolean) {
        m_typeAheadLoading.visibility = if (visible) View.VISIBLE else View.GONE
        // Showing the loader also brings the list back and hides no-results. Hiding the loader
        // leaves the list visibility to the result callbacks.
        if (visible) {
            m_typeAheadRecyclerView.visibility = View.VISIBLE
            m_typeAheadNoResults.visibility = View.GONE
        }
    }

    private fun createContainerFragment(args: Bundle?): BaseQuoteListContainerFragment {
        var args: Bundle? = args
        // With no intent extras, the fragment still gets a fresh Bundle to build its arguments
        // from.
        if (args == null) args = Bundle()
        val containerFragment = ImpactQuoteListContainerFragment()
        containerFragment.arguments = ImpactQuoteListContainerFragment.createArguments(args, this.isSwapContractSearch)
        return containerFragment
    }

    /**
     * Sets the subscription's pending flag and nothing else.
     */
    private val refreshSubscription = {
        val subscription = subscription
        subscription.setPendingFlag(true)
    }

    override fun addContractsToWatchlist(contractsDefs: List<ContractMessage>, selectedItemsMap: ContractSelector.QuickAddToWatchlist) {
        // With the default-watchlist flag off, contracts are added through ImpactQuotesUtils over
        // a local broadcast. The outcome comes back through watchlistReceiver.
        if (FeatureFlags.useDefaultWatchlist()) {
            super.addContractsToWatchlist(contractsDefs, selectedItemsMap)
        } else {
            ImpactQuotesUtils.addToWatchlist(contractsDefs, selectedItemsMap, LocalBroadcastManager.getInstance(this))
        }
    }

    override fun onCustomRedirect(intent: Intent, cd: ContractDetailsData?, target: RedirectTarget?) {
        // Unsupported targets are ignored. For a supported target, a user whose options access is
        // restricted gets a permission request through the subscription, and nobody else leaves
        // with a result.
        if (supportsCustomRedirect(target)) {
            if (ControlRegistry.instance().userCapabilities().optionsRestricted()) {
                (subscription as IOptionsUserCapabilitiesHelper).requestOptionsPermission()
            } else {
                finishWithResult(intent, target, isReturnToParent())
            }
        }
    }

    override fun onDestroy() {
        CompanyLogoManager.getInstance().removeListener(logoListener)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The receiver only listens while the activity is started; onStop unregisters it before
        // the base stop.
        watchlistReceiver.register(LocalBroadcastManager.getInstance(this))
    }

    override fun onStop() {
        watchlistReceiver.unregister(LocalBroadcastManager.getInstance(this))
        super.onStop()
    }

    /**
     * After a watchlist add, any visible type-ahead rows are redrawn so they reflect the new
     * state. Result messages appear as a snackbar.
     */
    private val watchlistReceiver = object : ImpactQuotesUtils.SimpleAddToWatchlistResultBroadcastReceiver() {
        override fun onResult(text: String) {
            super.onResult(text)
            if (screenState == TYPE_AHEAD_SEARCH) {
                m_typeAheadAdapter.notifyDataSetChanged()
            }
        }

        override fun showMessage(text: String) {
            showSnackbar(text)
        }
    }

    fun showSnackbar(text: String?) {
        val view = contentView
        // The text is asserted non-null, so a null message throws here.
        Snackbar.make(view, text!!, Snackbar.LENGTH_SHORT).show()
    }

    fun refreshTypeAhead() {
        // Redraws are skipped outside type-ahead mode because the result list is hidden there.
        if (screenState == TYPE_AHEAD_SEARCH) {
            m_typeAheadAdapter.notifyDataSetChanged()
        }
    }

    private fun showNoResults() {
        m_typeAheadRecyclerView.visibility = View.GONE
        m_typeAheadNoResults.visibility = View.VISIBLE
        // The no-results state is also announced for accessibility services.
        m_editor.announceForAccessibility(ResourceStrings.getString(R.string.ACCESSIBILITY_NO_RESULTS))
    }

    override fun onScreenStateChanged(mode: ScreenState) {
        // The incoming mode is compared with the current screenState, so views change only on a
        // real transition.
        when (mode) {
            RECENT_SEARCH -> {
                if (screenState != RECENT_SEARCH) {
                    setTypeAheadLoadingVisible(false)
                    m_typeAheadRecyclerView.visibility = View.GONE
                    m_typeAheadNoResults.visibility = View.GONE
                    m_instrumentSuggestionsContainer.visibility = View.VISIBLE
                }
            }

            TYPE_AHEAD_SEARCH -> {
                if (screenState != TYPE_AHEAD_SEARCH) {

                    // An empty list with no loader showing means the search is done and found
                    // nothing, so no-results is shown. Otherwise the list stays visible under the
                    // loader.
                    if (m_typeAheadAdapter.isItemListEmpty() &&
                        m_typeAheadLoading.visibility == View.GONE
                    ) {
                        m_typeAheadRecyclerView.visibility = View.GONE
                        m_typeAheadNoResults.visibility = View.VISIBLE
                    } else {
                        m_typeAheadRecyclerView.visibility = View.VISIBLE
                        m_typeAheadNoResults.visibility = View.GONE
                    }

                    // The suggestions or scanner area is hidden while type-ahead results are on
                    // screen.
                    m_instrumentSuggestionsContainer.visibility = View.GONE
                }
            }

            else -> {
                // Any state other than the two handled above is only logged; the views are left as
                // they are.
                logger.error("Unsupported ListViewMode arrived. $mode")
            }
        }
    }

    override fun onSearchTextChanged(s: Editable?) {

    }
}
