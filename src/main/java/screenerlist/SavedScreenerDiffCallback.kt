package screenerlist

import androidx.recyclerview.widget.DiffUtil
import atws.activity.screenersv2.savedscreeners.ISavedScreenerItem

/** A saved screener's row is the same row when its id is; it is drawn again when its name or kind changed. */
object SavedScreenerDiffCallback : DiffUtil.ItemCallback<ISavedScreenerItem>() {
    override fun areItemsTheSame(oldItem: ISavedScreenerItem, newItem: ISavedScreenerItem): Boolean =
        oldItem.id == newItem.id && oldItem.getItemType() == newItem.getItemType()

    override fun areContentsTheSame(oldItem: ISavedScreenerItem, newItem: ISavedScreenerItem): Boolean =
        oldItem == newItem
}
