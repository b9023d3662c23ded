/*
 * Shows swap holdings contracts in a list the user can pick from and returns the chosen contract
 * to the caller as the activity result. onCreateContent must run first: it binds the lateinit
 * views and shows the loading state. onTopMoversLoaded or showLoadError then ends that state. A
 * non-empty list is turned into ContractDetailsData and handed to an
 * ImpactQuotesPredefinedFragment. That fragment reports the tapped contract through
 * onContractSelected, which builds the result intent and finishes. getSubscription caches a single
 * SwapHoldingsSubscription in the private field, reusing an existing one when found.
 */
package atws.activity.selectcontract

import atws.app.R
import resources.ResourceStrings
import swapholdings.SwapHoldingsSubscription
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.contract.Contract
import app.contract.SecurityType
import atws.activity.base.BaseActivity
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.shared.util.BaseUIUtil
import com.google.android.material.snackbar.Snackbar
import control.AppType
import control.Record
import contractdetails.ContractDetailsData
import utils.Logger

/**
 * Implements ContractSelectionListener so the hosted quotes fragment can report the tapped
 * contract back to this activity.
 */
class SwapHoldingsActivity : BaseActivity(), ImpactQuotesPredefinedFragment.ContractSelectionListener {

    /**
     * Set in onCreateContent. Reading these before then, directly or through the loaded and error
     * callbacks, throws UninitializedPropertyAccessException.
     */
    lateinit var m_contractListFragmentContainer: View
    lateinit var m_listLoading: View
    lateinit var m_noResultsView: View

    override fun supportsNavigationMenu(): Boolean = false
    override fun isSelectionActivity(): Boolean = true
    override fun closesOnBackNavigation(): Boolean = true
    override fun getHeaderLayoutRes(): Int = R.layout.alerts_list_header_layout

    /**
     * The title switches to the global variant only when the allocation holder reports global;
     * otherwise it is SWAP_HOLDINGS.
     */
    override fun onCreateContent(bundle: Bundle?) {
        var titleResId: Int = R.string.SWAP_HOLDINGS
        if (control.ControlRegistry.getInstance().allocationHolder.isGlobal()) {
            titleResId = R.string.GLOBAL_SWAP_HOLDINGS
        }
        setTitle(titleResId)
        setContentView(R.layout.contract_search_activity)
        m_contractListFragmentContainer = findViewById(R.id.contract_search_content)
        m_listLoading = findViewById(R.id.list_loading)
        m_noResultsView = findViewById(R.id.empty_list)
        val emptyTextView = findViewById<TextView>(R.id.no_results_title)
        val errorTextView = findViewById<TextView>(R.id.no_results_msg)
        emptyTextView.text = ResourceStrings.getString(R.string.TOP_MOVERS_EMPTY)
        errorTextView.text = ResourceStrings.getString(R.string.TOP_MOVERS_LOAD_ERROR)

        // If the toolbar or its navigation view is null, no back handler is attached.
        primaryToolbar?.navigationView?.setOnClickListener { onNavigationClicked(this, it) }

        // Starts in the loading state; onTopMoversLoaded or showLoadError clears it.
        showLoading()
    }

    /**
     * Returns early while the activity is finishing, so no fragment transaction runs on a closing
     * activity. Each record, null included, becomes a Contract built from its conidExchange and
     * updated from the record, keeping list order; a 3-record list gives a 3-element array.
     */
    private fun showContracts(list: List<Record?>) {
        if (isFinishing) {
            return
        }
        val fragment: Fragment = ImpactQuotesPredefinedFragment()
        val bundle = Bundle()
        val contracts = arrayOfNulls<ContractDetailsData>(list.size)
        for (i in list.indices) {
            val record = list[i]
            val contract = Contract(record?.conidExchange())
            contract.update(record)
            contracts[i] = ContractDetailsData(contract)
        }
        // The page name is empty, and the layout id depends on the app type.
        bundle.putParcelableArray("atws.quotes.contracts", contracts)
        bundle.putString("atws.quotes.pageName", "")
        bundle.putString("atws.layout_id", getLayoutId())
        bundle.putBoolean("atws.selectcontract.redirect", true)
        fragment.arguments = bundle
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.contract_search_container, fragment)
        // commitNow applies the replace synchronously, so the fragment is attached before this
        // method returns.
        beginTransaction.commitNow()
    }

    /**
     * Global trader builds get the GLOBAL id; every other build gets the IMPACT id.
     */
    private fun getLayoutId(): String {
        return if (AppType.globalTrader()) "GLOBAL_SWAP_HOLDINGS_CONTRACTS" else "IMPACT_SWAP_HOLDINGS_CONTRACTS"
    }

    /**
     * Hides the spinner but leaves the empty view hidden, so the snackbar is the only failure
     * signal shown.
     */
    fun showLoadError() {
        Logger.error("ImpactQueryContractActivity - Could not load top movers.")
        getListLoading().visibility = View.GONE
        showSnackbar(ResourceStrings.getString(R.string.FAILED_TO_LOAD_DATA))
    }

    private fun showLoading() {
        getListLoading().visibility = View.VISIBLE
        getNoResultsView().visibility = View.GONE
    }

    /**
     * An empty list shows the empty view; otherwise the contracts fragment fills the container.
     */
    fun onTopMoversLoaded(topContracts: List<Record?>) {
        getListLoading().visibility = View.GONE
        if (topContracts.isEmpty()) {
            getNoResultsView().visibility = View.VISIBLE
        } else {
            showContracts(topContracts)
        }
    }

    fun getListLoading(): View = m_listLoading

    fun getNoResultsView(): View = m_noResultsView

    /**
     * Returns the whole parcelable plus flat extras. It passes the launching intent's mirror data
     * back unchanged, or null if there was none. -1 is RESULT_OK.
     */
    override fun onContractSelected(contractSelected: ContractDetailsData) {
        val intent = Intent()
        intent.putExtra("atws.contractdetails.data", contractSelected)
        putContractExtras(intent, contractSelected)

        val extras = getIntent().extras
        val mirrorData = extras?.getString("atws.form.selectcontract.mirror_data")
        intent.putExtra("atws.form.selectcontract.mirror_data", mirrorData)

        setResult(-1, intent)
        finish()
    }

    /**
     * The symbol extra is a display title built from the conid, security type, local symbol,
     * symbol, expiry, strike and right.
     */
    private fun putContractExtras(intent: Intent, contractDetailsData: ContractDetailsData) {
        val contract = contractDetailsData.contractInfo
        val secType = contract.secType
        val symbol = BaseUIUtil.buildTitle(contractDetailsData.conidEx, SecurityType.fromCode(secType), contract.localSymbol, contract.symbol, contract.expiry,
                contract.strike, contract.right)
        intent.putExtra("atws.activity.conidExchange", contractDetailsData.conidEx)
        intent.putExtra("atws.activity.secType", secType)
        intent.putExtra("atws.activity.symbol", symbol)
        intent.putExtra("atws.activity.exchange", contract.exchange)
    }

    private var subscription: SwapHoldingsSubscription? = null
    /**
     * Resolved once: an existing subscription is reused, otherwise a new one is keyed by
     * createSubscriptionKey. Later calls return the cached instance.
     */
    override fun getSubscription(): SwapHoldingsSubscription {
        if (subscription == null) {
            subscription = findExistingSubscription() as SwapHoldingsSubscription?
                    ?: SwapHoldingsSubscription(createSubscriptionKey())
        }
        return subscription as SwapHoldingsSubscription
    }

    /**
     * Anchored to the contract_search_content view; a null text makes the !! throw.
     */
    fun showSnackbar(text: String?) {
        val fragmentContainer = findViewById<View>(R.id.contract_search_content)
        Snackbar.make(fragmentContainer, text!!, Snackbar.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Toolbar navigation behaves like the back button; the view argument is not used.
         */
        fun onNavigationClicked(activity: SwapHoldingsActivity, view: View) {
            activity.onBackPressed()
        }
    }
}
