/*
 * Read-only quotes list whose screen name, header and subscription behaviour are driven by its
 * fragment arguments. Logos are subscribed on attach and unsubscribed on detach through a shared
 * QuoteFragmentHelper, which also supplies the subscription and gates row clicks. Row selection
 * goes to the SearchController listener when one is set, and to the base handling otherwise.
 */
package atws.activity.quotes

import atws.app.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.quotes.QuoteFragmentHelper
import app.quotes.QuotesAdapter
import app.quotes.QuotesSearchSubscription
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import control.ControlRegistry
import watchlist.QuoteRow
import watchlist.QuotesPage
import rows.TableRow
import utils.Logger

/**
 * Predefined quotes list. Row selection goes to the listener when one is set.
 */
open class QuotesPredefinedFragment : SimpleQuotesFragment<QuotesSearchSubscription>() {
    /**
     * When non-null, this takes over record selection from the base class; refreshFromListener
     * also forwards to it.
     */
    private var listener: ImpactQuotesPredefinedFragment.SearchController? = null
    private val helper = QuoteFragmentHelper(this)

    fun setListener(listener: ImpactQuotesPredefinedFragment.SearchController?) {
        this.listener = listener
    }

    /**
     * Paired with the unsubscribe in onDetach, so each attach/detach cycle subscribes logos once
     * and releases them once.
     */
    override fun onAttachGuarded2(context: Context?) {
        helper.subscribeLogos()
        super.onAttachGuarded2(context)
    }

    override fun onDetach() {
        helper.unsubscribeLogos()
        super.onDetach()
    }

    override fun isEditable(): Boolean {
        return false
    }

    override fun getTitle(): String = ""

    override fun createScrollListener(): Nothing? = null
    override fun onPageLoaded() {}
    override fun onLibraryTabSelected(tab: WatchlistToCcpStorageMgr.LibraryTab?) {}
    override fun onPageClosed() {}

    override fun usesOwnSubscription(): Boolean = false

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.quotes_predefined_fragment, container, false)
    }

    /**
     * Falls back to "RECENT_CONTRACTS" when the key is absent. It still throws if the fragment has
     * no arguments at all.
     */
    override fun getScreenName(): String = requireArguments().getString("atws.layout_id", "RECENT_CONTRACTS")

    override fun createAdapter(page: QuotesPage, showLongPress: Boolean): QuotesAdapter {
        // Restores the subscription's state from the arguments before the adapter is built. The
        // safe call skips this step when there is no subscription yet.
        getSubscription()?.restoreState(arguments)
        return object : QuotesAdapter(
            this@QuotesPredefinedFragment, page, showLongPress,
            this@QuotesPredefinedFragment.refreshState,
            quotesSubscription, R.layout.quotes_list_item,
            R.layout.quotes_list_item_all, R.layout.quotes_item_all,
            arguments?.getString("atws.layout_id")
        ) {
            // The header is shown only when the argument is explicitly true; a missing key or
            // missing arguments both give false.
            override fun hasHeader(): Boolean = arguments?.getBoolean("atws.quoes.showHeader", false) ?: false

            // Every row reports type 3 whatever its content, and getRowType delegates here, so all
            // rows share one layout type.
            override fun rowTypeOf(row: QuoteRow?): Int = 3

            override fun getRowType(row: TableRow?): Int = rowTypeOf(row as QuoteRow?)

            override fun subscribe() {
                if (ControlRegistry.instance().sessionTracker.isOwnerApproved) {
                    // Absent arguments or an absent key count as allowed. For example, null
                    // arguments give null != false, which is true, so the adapter subscribes. Only
                    // an explicit false blocks it.
                    if (arguments?.getBoolean("atws.gfis_data_in_use", true) != false) {
                        super.subscribe()
                    }
                }
            }
        }
    }

    /**
     * The key and extra data are ignored; the helper supplies the subscription instance.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): QuotesSearchSubscription = helper.orCreateFragment

    override fun onRowClicked(position: Int, adapter: RecyclerView.Adapter<*>) {
        // The helper decides whether the click goes through; onListItemClickInt is how it reaches
        // the base click handling.
        helper.invokeIfVisible(position, adapter, ::onListItemClickInt)
    }

    private fun onListItemClickInt(position: Int, adapter: RecyclerView.Adapter<*>) {
        super.onRowClicked(position, adapter)
    }

    override fun onRowSelected(selRow: QuoteRow, adapter: QuotesAdapter?, position: Int) {
        val record = selRow.record()
        // A row without a record is logged and dropped, so neither the listener nor the base class
        // sees it.
        if (record == null) {
            Logger.error("QuotesPredefinedFragment.contractRowClicked. Attempt to open Contract Details: record is not set into the Row.")
            return
        }
        if (listener != null) {
            listener?.onRecordSelected(record)
        } else {
            super.onRowSelected(selRow, adapter, position)
        }
    }

    override fun openContractDetails(adapter: QuotesAdapter?, selRow: QuoteRow?, useFileNameToLoadDetails: Boolean, useOwnSubscId: String?) {
        super.openContractDetails(adapter, selRow, useFileNameToLoadDetails, useOwnSubscId)
        // Runs after the base class opens contract details, letting the helper finish the host.
        helper.finishIfNotKept()
    }

    fun refreshFromListener() {
        listener?.refresh()
    }
}
