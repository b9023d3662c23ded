package atws.impact.search.scanner

import android.os.Bundle
import android.view.View
import app.contract.ConidExchange
import app.contract.Contract
import atws.activity.selectcontract.BaseQueryContractActivity
import atws.activity.selectcontract.BaseQuoteListContainerFragment
import atws.app.R
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.impact.search.SearchProvider
import contractdetails.ContractDetailsData
import control.AppType
import control.Record
import resources.ResourceStrings

/**
 * The impact search's list page: the contracts picked from this search before (its search
 * history, SearchProvider by the search's key), the latest first, as a quote list whose row opens
 * the contract or goes back to the caller (redirect); none: the no-recent-searches state.
 */
class ImpactQuoteListContainerFragment : BaseQuoteListContainerFragment() {

    override fun isDerivativeSearch() = requireArguments().getBoolean(DERIVATIVE_SEARCH, false)

    override fun getLayoutResId(): Int = R.layout.quote_list_container_fragment

    override fun setupContentView(contentView: View) {
        val subscription = getOrCreateSubscription()
        subscription.setReloadNeeded(false)
        val history = SearchProvider.create(requireContext(), subscription.requiredDerivativeSecType).getResults()
        if (history.isEmpty()) {
            refresh()
        } else {
            showRecentHeaderText()
            showContracts(history.map { Record(ConidExchange(it.conidEx)) }, false)
        }
    }

    override fun showContracts(records: List<Record?>, isTopContracts: Boolean) {
        val activity = activity as? BaseQueryContractActivity ?: return
        if (activity.isFinishing) {
            return
        }
        m_listLoading.visibility = View.GONE
        m_noResults.visibility = View.GONE
        val contracts = records.map { ContractDetailsData(Contract(it?.conidExchange()).apply { update(it) }) }.toTypedArray()
        val fragment = ImpactQuotesPredefinedFragment()
        fragment.arguments = Bundle().apply {
            putParcelableArray("atws.quotes.contracts", contracts)
            putString("atws.quotes.pageName", "")
            putString("atws.layout_id", if (AppType.globalTrader()) "GLOBAL_SEARCH_CONTRACTS_RECENT" else "IMPACT_SEARCH_CONTRACTS_RECENT")
            putBoolean("atws.selectcontract.redirect", requireArguments().getBoolean(REDIRECT, false))
            putBoolean("atws.show_logos", true)
        }
        fragment.attachSearchController(this)
        childFragmentManager.beginTransaction().replace(R.id.content_fragment, fragment).commitNow()
    }

    /** The history is the whole list: nothing more loads at its end. */
    override fun loadRecords(screenCode: String?, recordListCallback: ImpactQuotesPredefinedFragment.RecordListCallback) {}

    override fun onRecordSelected(record: Record) {
        (activity as? BaseQueryContractActivity)?.subscription?.openContractDetails(requireActivity(), record.conidEx, record.symbol(), null)
    }

    override fun refresh() {
        removeChildFragment()
        m_noResults.visibility = View.VISIBLE
        m_listLoading.visibility = View.GONE
        m_recentHeader.visibility = View.GONE
        m_noResultsText.text = ResourceStrings.getString(R.string.NO_RECENT_SEARCHES)
        m_noResultsMessage.text = ResourceStrings.getString(R.string.SEARCH_FOR_CONTRACTS_TO_GET_STARTED)
    }

    companion object {
        private const val DERIVATIVE_SEARCH = "impact.search.derivative"
        private const val REDIRECT = "impact.search.redirect"

        /** The search's extras, with whether the page's contract goes back to the caller (a redirect or swap search). */
        @JvmStatic
        fun createArguments(extras: Bundle, redirect: Boolean): Bundle = Bundle(extras).apply {
            putBoolean(DERIVATIVE_SEARCH, extras.containsKey("atws.selectcontract.required_derivative_sec_type"))
            putBoolean(REDIRECT, redirect)
        }
    }
}
