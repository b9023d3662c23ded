/*
 * Shows the user's recent contracts. The subscription is a RecentContractsSubscription, which also
 * receives the conid argument. When the subscription holds contracts, they appear in a child
 * QuotesPredefinedFragment; otherwise a "no recent searches" empty state is shown. A ChooserHolder
 * placed in the contract_list_helper container receives record updates on the main thread. The
 * empty view is hidden once that helper has items and no child list is showing. The helper is
 * paused and resumed from the lifecycle hooks and released before destroy.
 */
package atws.activity.selectcontract

import atws.app.R
import android.os.Bundle
import android.view.View
import atws.activity.quotes.QuotesPredefinedFragment
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.impact.search.ImpactSearchSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import app.contract.Contract
import contractdetails.ContractDetailsData
import control.Record
import recentcontracts.ChooserHolder
import recentcontracts.RecentContractsSubscription
import resources.ResourceStrings

class QuoteListContainerFragment : BaseQuoteListContainerFragment() {

    /**
     * Null before the view is created and after onBeforeDestroy, so every use checks for null.
     */
    private var contractListHelper: ChooserHolder? = null

    override fun isDerivativeSearch() = false

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ImpactSearchSubscription {
        val requiredDerivativeSecType = arguments?.getString("atws.selectcontract.required_derivative_sec_type")
        val conId = arguments?.getString("atws.activity.conidExchange")
        return RecentContractsSubscription(key, isDerivativeSearch(), requiredDerivativeSecType, conId)
    }

    /**
     * The emptiness check uses getContracts, but the list shown is getTopContracts; with no
     * contracts, refresh clears any child list and shows the empty state.
     */
    override fun setupContentView(view: View) {
        val subscription = getOrCreateSubscription()
        if (subscription.getContracts().isNotEmpty()) {
            showRecentHeaderText()
            showContracts(subscription.getTopContracts(), true)
        } else {
            refresh()
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val chooserContainer: View = view.findViewById(R.id.contract_list_helper)
        contractListHelper = ChooserHolder(chooserContainer)
    }

    /**
     * Records are never loaded on request here; the list comes from the subscription.
     */
    override fun loadRecords(searchConid: String?, listener: ImpactQuotesPredefinedFragment.RecordListCallback) {}

    /**
     * Callable from any thread; the update is posted to the main thread because it touches views.
     */
    fun refreshRecord(record: Record) {
        BaseUIUtil.runOnMainThread {
            onContractRecordUpdated(record)
        }
    }

    private fun onContractRecordUpdated(record: Record) {
        // Updates that arrive after the fragment left its activity are dropped.
        if (hostActivity == null) {
            return
        }
        contractListHelper?.updateRecord(record, this)
        // The empty view is hidden only while no child list is shown, because the child-list path
        // hides it itself.
        if (contractListHelper != null && contractListHelper!!.hasItems && !isChildFragmentShown()) {
            m_noResults.visibility = View.GONE
        }
    }

    /**
     * Nothing happens unless the subscription has contracts and the activity is a
     * BaseQueryContractActivity that is not finishing; otherwise the previous views stay. Each
     * record, even a null one, becomes one ContractDetailsData in the same position, so three
     * records give a three-element array.
     */
    override fun showContracts(items: List<Record?>, isTopContracts: Boolean) {
        val subscription = getOrCreateSubscription()
        if (subscription.getContracts().isNotEmpty()) {
            val activity = activity
            if (activity is BaseQueryContractActivity && (!activity.isFinishing()
                )
            ) {
                m_listLoading.visibility = View.GONE
                m_noResults.visibility = View.GONE
                val quotesFragment = QuotesPredefinedFragment()
                val bundle = Bundle()
                val contracts = arrayOfNulls<ContractDetailsData>(items.size)
                for (i in items.indices) {
                    val record = items[i]
                    val contract = Contract(record?.conidExchange())
                    contract.updateFromRecord(record)
                    contracts[i] = ContractDetailsData(contract)
                }
                bundle.putParcelableArray("atws.quotes.contracts", contracts)
                bundle.putString("atws.quotes.pageName", "")
                bundle.putString("atws.layout_id", "RECENT_CONTRACTS")
                bundle.putBoolean("atws.gfis_data_in_use", false)
                bundle.putBoolean(
                    "atws.selectcontract.redirect",
                    activity.isReturnToParent || activity.hasRedirectTarget()
                )
                bundle.putBoolean("atws.show_logos", true)
                bundle.putString(
                    "impact.search.industry_code",
                    subscription4!!.getIndustryCode()
                )
                quotesFragment.arguments = bundle
                // Row selections come back through this fragment's selectRecord.
                quotesFragment.setListener(this)
                val beginTransaction = childFragmentManager.beginTransaction()
                // replace swaps out any list shown earlier, so repeated calls never stack
                // children.
                beginTransaction.replace(R.id.content_fragment, quotesFragment)
                beginTransaction.commitNow()
            }
        }
    }

    override fun selectRecord(record: Record) {
        (activity as? QueryContractActivity)?.selectRecord(record)
    }

    override fun refresh() {
        removeChildFragment()
        showEmptyState()
    }

    fun showEmptyState() {
        // No-results is shown unless a helper exists and already has items.
        m_noResults.visibility = if (contractListHelper == null || !contractListHelper!!.hasItems) View.VISIBLE else View.GONE
        m_listLoading.visibility = View.GONE
        m_recentHeader.visibility = View.GONE
        m_noResultsText.text = ResourceStrings.getString(R.string.NO_RECENT_SEARCHES)
        m_noResultsMessage.text = ResourceStrings.getString(R.string.SEARCH_FOR_CONTRACTS_TO_GET_STARTED)
        m_noResultsMessage.setOnClickListener(null)
    }

    override fun getLayoutResId(): Int = R.layout.quote_list_container_fragment

    override fun onBeforeDestroy() {
        // The helper is dropped before base teardown, so later record updates skip it.
        contractListHelper = null
        super.onBeforeDestroy()
    }

    override fun onPostCreate() {
        // The helper is paused here and resumed again in onRestoreHook.
        contractListHelper?.pause()
        super.onPostCreate()
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        contractListHelper?.resume()
    }
}
