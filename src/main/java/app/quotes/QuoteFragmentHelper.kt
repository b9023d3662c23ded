/*
 * Holds quote-screen logic for one quotes fragment. It reads the fragment's arguments for the
 * subscription, logo and keep-activity flags, gates adapter callbacks on placeholder rows, and
 * redraws the list when a company logo finishes downloading. unsubscribeLogos removes the listener
 * that subscribeLogos adds.
 */
package app.quotes

import androidx.recyclerview.widget.RecyclerView
import atws.activity.quotes.BaseQuotesFragment
import atws.shared.logos.CompanyLogoManager
import control.ControlRegistry
import watchlist.QuoteRow
import remotefileloader.BaseRemoteFileDownloader.LogoDownloadListener

class QuoteFragmentHelper(private val m_fragment: BaseQuotesFragment<*>) {

    /**
     * Any logo download rebinds the whole list, not only the affected row.
     */
    private val logoListener = LogoDownloadListener { _, _ ->
        m_fragment.quotesAdapter?.notifyDataSetChanged()
    }
    var isShowLogos = false
        private set

    /**
     * Reuses the fragment's existing subscription or creates one with the layout id argument, and
     * restores state from the arguments on every access in both cases.
     */
    val orCreateFragment: QuotesSearchSubscription
        get() = (m_fragment.findSubscription() as QuotesSearchSubscription? ?: QuotesSearchSubscription(m_fragment.subscriptionStatus, m_fragment.arguments?.getString("atws.layout_id"))).apply {
            restoreState(m_fragment.arguments)
        }

    /**
     * Finishes the activity when KEEP_ACTIVITY is absent or false; requireArguments throws if the
     * fragment has no arguments.
     */
    fun finishIfNotKept() {
        if (!m_fragment.requireArguments().getBoolean("atws.quotes.KEEP_ACTIVITY", false)) {
            m_fragment.activity?.finish()
        }
    }

    fun invokeIfVisible(position: Int, adapter: RecyclerView.Adapter<*>, function: (Int, RecyclerView.Adapter<*>) -> Unit) {
        // Fails with a cast error for adapters that are not QuotesAdapter, and returns without
        // calling function when the position has no row.
        val row = (adapter as QuotesAdapter).getRow(position) as QuoteRow? ?: return
        // placeholder rows are skipped only when the feature asks for it
        if (!ControlRegistry.getInstance().features().restrictPlaceholderRows() || !row.isPlaceholder()) {
            function.invoke(position, adapter)
        }
    }

    fun subscribeLogos() {
        isShowLogos = m_fragment.requireArguments().getBoolean("atws.show_logos")
        if (isShowLogos) {
            CompanyLogoManager.getInstance().addListener(logoListener)
        }
    }

    fun unsubscribeLogos() {
        CompanyLogoManager.getInstance().removeListener(logoListener)
    }

    companion object
}
