/*
 * Shows saved screeners as single-line text rows in a RecyclerView, with SavedScreenerDiffCallback
 * comparing each newly submitted list to the previous one. Each item's type id becomes its view
 * type. onCreateViewHolder builds a holder for that type, and onBindViewHolder goes through
 * bindItem, which casts the holder and the item by type. A tap on a row sends the screener's id
 * and name to the ScreenerClickListener given to the constructor.
 */
package atws.activity.screenersv2.savedscreeners

import atws.app.R
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import screenerlist.SavedScreenerDiffCallback
import utils.ViewInflater

class SavedSelvetroAdapter(private val listener: ScreenerClickListener) :
    ListAdapter<ISavedScreenerItem, SavedSelvetroAdapter.ItemViewHolder>(SavedScreenerDiffCallback) {

    /**
     * Inflates item_single_line_text and hides the icon once at creation, so rows show only the
     * title.
     */
    inner class SavedScreenerViewHolder(parent: ViewGroup) :
        SavedSelvetroAdapter.ItemViewHolder(parent, R.layout.item_single_line_text) {
        private val icon: ImageView = this.itemView.findViewById(R.id.icon)
        private val titleView: TextView = this.itemView.requireViewById(R.id.text_1)

        fun bind(item: UISavedScreener) {
            titleView.text = item.name
            // The click listener is set again on every bind, so a recycled row reports the item it
            // now shows, not an earlier one.
            itemView.setOnClickListener {
                listener.onScreenerClick(item.id, item.name)
            }
        }

        init {
            icon.visibility = View.GONE
        }
    }

    abstract inner class ItemViewHolder(parent: ViewGroup, @LayoutRes layoutResId: Int) :
        RecyclerView.ViewHolder(ViewInflater.inflate(parent, layoutResId))

    interface ScreenerClickListener {
        fun onScreenerClick(id: String, name: String)
    }

    /**
     * Reads from currentList, so position must lie within the list last submitted.
     */
    private fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = currentList[position]
        when (item.getItemType()) {
            // Both casts rely on onCreateViewHolder having built a SavedScreenerViewHolder for
            // this item's view type.
            ISavedScreenerItem.ItemType.SAVED_SCREENER -> (holder as SavedScreenerViewHolder).bind(item as UISavedScreener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return currentList[position].getItemType().id
    }

    /**
     * Every viewType, listed or not, produces a SavedScreenerViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            ISavedScreenerItem.ItemType.SAVED_SCREENER.id -> SavedScreenerViewHolder(parent)
            else -> SavedScreenerViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        this.bindItem(holder, position)
    }

}
