/*
 * Shows a list of top contracts under a collapsing app bar. The view starts in a loading state,
 * and then one of three things follows: an error raises a snackbar, an empty result shows the
 * no-results placeholder, or the records are turned into contract details and handed to a child
 * quotes fragment. A title view model, bound to a data model, drives the header and its back
 * action. A local broadcast receiver, registered after the view is created and unregistered when
 * the root view is cleared, turns add-to-watchlist results into snackbars.
 */
package atws.impact.list

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.base.BaseFragment
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.impact.quotes.ImpactQuotesUtils
import atws.shared.activity.base.BaseSubscription
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import app.contract.Contract
import contractdetails.ContractDetailsData
import control.Record
import impactlist.ImpactDataModel
import impactlist.ImpactListSubscription
import impactlist.TitleViewModel
import kotlin.math.abs
import resources.ResourceStrings
import utils.Logger

internal class ImpactListFragment : BaseFragment<ImpactListSubscription>(), AppBarLayout.OnOffsetChangedListener {

    lateinit var m_titleView: View
    lateinit var m_titleViewModel: TitleViewModel
    lateinit var m_listLoading: View
    lateinit var m_noResultsView: View
    lateinit var m_contractListFragmentContainer: View

    /**
     * Registered in onViewCreatedGuarded and unregistered in clearRootView, so its snackbars only
     * appear while a root view exists.
     */
    private val m_broadcastReceiver = object : ImpactQuotesUtils.SimpleAddToWatchlistResultBroadcastReceiver() {
        override fun onResult(text: String) {
            showSnackbar(text)
        }
    }

    fun showListLoading() {
        m_listLoading.visibility = View.VISIBLE
        m_noResultsView.visibility = View.GONE
    }

    /**
     * The view must be created first, because m_titleViewModel is lateinit and is only assigned in
     * createViewGuarded.
     */
    fun submitDataModel(dataModel: ImpactDataModel) {
        m_titleViewModel.bind(dataModel)
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ImpactListSubscription =
        ImpactListSubscription(key)

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        getOrCreateSubscription2()
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = layoutInflater.inflate(R.layout.impact_list_fragment, container, false)
        m_contractListFragmentContainer = rootView.findViewById(R.id.contract_list_root)
        m_listLoading = rootView.findViewById(R.id.contract_list_loading)
        m_noResultsView = rootView.findViewById(R.id.contract_list_no_results_placeholder)
        m_titleView = rootView.findViewById(R.id.impact_list_title)
        m_titleViewModel = TitleViewModel(m_titleView).apply {
            // The back click forwards to the host activity, and it does nothing when the fragment
            // has no activity.
            setOnBackClickListener { this@ImpactListFragment.activity?.also { it.onBackPressed() } }
        }
        // This fragment listens to the app bar's scrolling so that onOffsetChanged can toggle the
        // title separator.
        rootView.findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(this)
        rootView.findViewById<TextView>(R.id.no_results_title)
            .also {
                it.text = ResourceStrings.getString(R.string.HEDGEIST_ENHANCEMENT_NO_RESULTS)
            }
        rootView.findViewById<TextView>(R.id.no_results_description)
            .also {
                it.text = ResourceStrings.getString(R.string.HEDGEIST_ENHANCEMENQ_TADEE_NO_RESULTS)
            }
        // Initial state: the loading indicator is visible and the placeholder is hidden until
        // results or an error arrive.
        showListLoading()

        return rootView
    }

    override fun clearRootView() {
        m_broadcastReceiver.unregister(LocalBroadcastManager.getInstance(requireActivity()))

        super.clearRootView()
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        m_broadcastReceiver.register(LocalBroadcastManager.getInstance(requireActivity()))
    }

    /**
     * The no-results placeholder stays hidden here, so after an error only the snackbar explains
     * the empty area.
     */
    fun showTopMoversError() {
        Logger.error("ImpactQueryContractActivity - Could not load top movers.")
        m_listLoading.visibility = View.GONE
        showSnackbar(ResourceStrings.getString(R.string.HEDGEIST_CONTRACT_DETAILS_UNABLE_TO_LOAD_TOP_MOVERS))
    }

    fun showTopContracts(topContracts: List<Record?>) {
        m_listLoading.visibility = View.GONE

        // An empty list shows the placeholder and never builds the quotes fragment.
        if (topContracts.isEmpty()) {
            m_noResultsView.visibility = View.VISIBLE
        } else {
            showQuotesFragment(topContracts)
        }
    }

    fun showQuotesFragment(topContracts: List<Record?>) {
        // Building and committing the child fragment is skipped for an activity that is already
        // closing.
        if (requireActivity().isFinishing) return
        val quotesFragment: Fragment = ImpactQuotesPredefinedFragment()
        Bundle().also { args ->
            args.putParcelableArray(
                "atws.quotes.contracts",
                topContracts.map {
                    // Each record, null ones included, becomes one ContractDetailsData in the same
                    // order; three records give an array of three.
                    val stock = Contract(it?.contractKey())
                    stock.updateFrom(it)

                    ContractDetailsData(stock)
                }.toTypedArray()
            )

            args.putString("atws.quotes.pageName", "")

            args.putString("atws.layout_id", "IMPACT_LIST_QUOTES")

            args.putBoolean("atws.show_logos", true)
            args.putBoolean("atws.quotes.KEEP_ACTIVITY", true)
            quotesFragment.arguments = args
        }

        childFragmentManager.beginTransaction().apply {
            // Because replace drops any quotes fragment shown before and commitNow applies the
            // change at once, a second call swaps the list instead of stacking another one.
            replace(R.id.contract_list_quotes_placeholder, quotesFragment)
            commitNow()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The separator under the title is shown only when the app bar is fully collapsed
        m_titleView.findViewById<View>(R.id.title_separator).apply {
            // The offset runs from 0 down to minus totalScrollRange, which is why abs is used.
            // With a range of 200, an offset of -200 shows the separator, while -150 or 0 hides
            // it.
            visibility =
                if (abs(verticalOffset) == appBarLayout!!.totalScrollRange)
                    View.VISIBLE
                else View.GONE
        }
    }

    /**
     * The snackbar is anchored to the list container, which createViewGuarded must have assigned.
     */
    fun showSnackbar(message: String) =
        Snackbar.make(m_contractListFragmentContainer, message, Snackbar.LENGTH_SHORT).show()
}
