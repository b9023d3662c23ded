/*
 * Lists the locally stored watchlist pages. Tapping one saves its id as the trade launchpad
 * watchlist, posts a "WATCHLIST_SELECT" result carrying that id under "WATCHLIST_NAME" to the
 * parent fragment manager, and dismisses the sheet. The highlighted row is the stored choice, or
 * the first page when nothing is stored. With no pages, no adapter is set and the list stays
 * empty.
 */
package atws.activity.brivinex

import atws.app.R
import common.StringUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import atws.shared.activity.quotes.QuotePageType
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import atws.shared.persistent.WatchlistItem as WatchlistData
import utils.inflate

class BriviNexWatchlistSelectBottomSheet : TwsBottomSheetDialogFragment() {
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_trade_launchpad_watchlists, container, false)
        setupWatchlists(root)
        return root
    }

    private fun setupWatchlists(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        WatchlistToCcpStorageMgr.getPagesFromLocalStorage(QuotePageType.WATCHLIST)
            .also { list ->
                val selected = UserPersistentStorage.getStorageApi()?.getTradeLaunchpadWatchlist() ?: if (list.isNotEmpty()) list[0].id else null
                // The adapter is attached only when at least one page exists.
                if (list.size > 0) {
                    recyclerView.adapter = WatchlistAdapter(list, selected!!)
                }
            }
    }

    /**
     * The class is inner so its holders can reach the sheet's parentFragmentManager and dismiss.
     */
    inner class WatchlistAdapter(
        val watchlists: List<WatchlistData>,
        val selectedPage: String
    ) : RecyclerView.Adapter<WatchlistViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, i: Int) = WatchlistViewHolder(parent.inflate(R.layout.trade_launchpad_watchlist_item))

        override fun onBindViewHolder(holder: WatchlistViewHolder, i: Int) = bindItem(holder, i)

        override fun getItemCount() = watchlists.size

        private fun bindItem(holder: WatchlistViewHolder, i: Int) {
            val w = watchlists[i]
            // A row is highlighted when its id equals the selected page id.
            holder.bind(w, StringUtils.areEqual(w.id, selectedPage))
        }
    }

    inner class WatchlistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both colors are resolved once per holder at creation, not on every bind.
         */
        val selectedTextColor: Int = BaseUIUtil.getDefaultColorForView(itemView)
        val normalTextColor: Int = BaseUIUtil.getThemeColor(itemView.context, R.attr.base_items_base_content_text)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)

        fun bind(watchlistData: WatchlistData, isSelected: Boolean) {
            nameView.text = watchlistData.name
            nameView.setTextColor(if (isSelected) selectedTextColor else normalTextColor)
            // The listener is reassigned on each bind, so a recycled row always acts on its
            // current watchlist.
            itemView.setOnClickListener {
                val selectedName = watchlistData.id
                UserPersistentStorage.getStorageApi()?.setTradeLaunchpadWatchlist(selectedName)
                // The result goes to the quotes fragment's childFragmentManager, where its
                // "WATCHLIST_SELECT" listener waits.
                parentFragmentManager.setFragmentResult("WATCHLIST_SELECT", bundleOf("WATCHLIST_NAME" to selectedName))
                dismiss()
            }
        }
    }

    companion object {}
}
