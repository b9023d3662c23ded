package atws.activity.quotes.simplified

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same row when their type and id match; their content when the items are equal
 * (the data classes compare by value, so a changed price or logo flag redraws the row).
 */
object SimplifiedWatchlistItemDiff {
    @JvmField
    val ITEM_KEY = object : DiffUtil.ItemCallback<ISimplifiedWatchlistItem>() {
        override fun areItemsTheSame(oldItem: ISimplifiedWatchlistItem, newItem: ISimplifiedWatchlistItem): Boolean =
            oldItem.itemType == newItem.itemType && oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ISimplifiedWatchlistItem, newItem: ISimplifiedWatchlistItem): Boolean =
            oldItem == newItem
    }
}
