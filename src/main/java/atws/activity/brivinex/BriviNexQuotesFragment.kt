/*
 * Shows quote records from a BriviNexQuotesSubscription in a RecyclerView, under a tappable title
 * that opens the watchlist picker bottom sheet. The views and the adapter are wired in
 * createViewGuarded, and the adapter is built around the same subscription instance. The layout
 * manager is chosen once on restore. The title is refreshed when the subscription is ready and
 * again whenever a "WATCHLIST_SELECT" fragment result arrives. Record updates reach the adapter
 * through onRecordUpdated on the UI thread.
 */
package atws.activity.brivinex

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import atws.shared.util.ScreenMetrics
import control.Record
import oca.OcaView

class BriviNexQuotesFragment : BaseFragment<BriviNexQuotesSubscription>(), OcaView {
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var quotesAdapter: BriviNexQuotesAdapter? = null
    private var emptyView: View? = null

    override fun onCreateGuarded2(savedInstanceState: Bundle?) = Unit

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_trade_launchpad_quotes, container, false)
        setupViews(view)
        return view
    }

    override fun onSubscriptionReady() {
        super.onSubscriptionReady()
        updateTitle()
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        setupLayoutManager()
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?) = BriviNexQuotesSubscription(key)

    fun getFeedbackName() = "BriviNexQuotesFragment"

    private fun setupViews(view: View) {
        titleView = view.findViewById(R.id.ll_summary_title)
        // The sheet is shown on childFragmentManager, so its parentFragmentManager is the same
        // manager the "WATCHLIST_SELECT" listener below is registered on.
        titleView?.setOnClickListener {
            val bottomSheet = BriviNexWatchlistSelectBottomSheet()
            bottomSheet.show(childFragmentManager, "BriviNexWatchlistSelectBottomSheet")
        }
        recyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view)
        // Setting the animator to null turns off item animations, so per-record updates redraw
        // rows in place.
        recyclerView?.itemAnimator = null
        quotesAdapter = BriviNexQuotesAdapter(getOrCreateSubscription()).also {
            recyclerView?.adapter = it
        }
        emptyView = view.findViewById(R.id.empty_view)
        // The listener is bound to this fragment's lifecycle and ignores the result bundle; it
        // re-reads the selection through the subscription and the title.
        childFragmentManager.setFragmentResultListener("WATCHLIST_SELECT", this) { _, _ ->
            getOrCreateSubscription().refreshView()
            updateTitle()
        }
    }

    private fun setupLayoutManager() {
        // The null check on layoutManager makes this run only once, so the column count and the
        // limit are not recomputed on later restores.
        if (recyclerView != null && recyclerView?.layoutManager == null) {
            val isTablet = BaseUIUtil.isTablet()
            val isPortrait = ScreenMetrics.isPortrait(activity)

            recyclerView?.let {
                // A landscape tablet gets a grid and a limit of three rows' worth of items; for
                // example, 4 columns gives a limit of 12. Every other case gets a single
                // horizontal row with the default limit.
                it.layoutManager = if (isTablet && !isPortrait) {
                    val columns = computeColumnCount()
                    getOrCreateSubscription().setLimit(3 * columns)

                    GridLayoutManager(activity, columns)
                } else {
                    getOrCreateSubscription().setLimit()

                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                }

            }
        }
    }

    private fun computeColumnCount(): Int {
        val itemWidth = resources.getDimensionPixelSize(R.dimen.trade_launchpad_item_width)
        val horizontalMargins = 2 * resources.getDimensionPixelSize(R.dimen.trade_launchpad_item_horizontal_margin)
        // This uses the root view's measured width minus the list's horizontal padding. Before
        // layout the width can be 0, which the coerceAtLeast below turns into one column.
        val contentWidth = requireView().measuredWidth - (recyclerView!!.paddingStart + recyclerView!!.paddingEnd)
        // For example, content 1000px with item 200px and margins 2×10px gives 1000 / 220 = 4
        // columns.
        return (contentWidth / (itemWidth + horizontalMargins)).coerceAtLeast(1)
    }

    override fun onRecordUpdated(record: Record) {
        // Record updates are posted to the UI thread before touching the adapter.
        runOnUi {
            quotesAdapter?.updateRecord(record)
        }
    }

    private fun updateTitle() {
        val title = getOrCreateSubscription().getTitle()
        titleView?.text = title
        // A null title hides the whole fragment root, not just the title view.
        view?.isVisible = title != null
    }

    private fun updateQuotes() {
        getOrCreateSubscription().getQuotes().also {
            quotesAdapter?.setItems(it)
            recyclerView?.isVisible = it.isNotEmpty()
            emptyView?.isVisible = it.isEmpty()
        }
    }

    companion object {}
}
