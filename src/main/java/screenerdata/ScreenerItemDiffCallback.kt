package screenerdata

import androidx.recyclerview.widget.DiffUtil
import atws.activity.screenersv2.savedscreeners.modify.IModifyScreenerItem

/** The modify screener list's rows are the same row by type and id, and unchanged when equal. */
object ScreenerItemDiffCallback {
    @JvmField
    val DIFF_CALLBACK: DiffUtil.ItemCallback<IModifyScreenerItem> = object : DiffUtil.ItemCallback<IModifyScreenerItem>() {
        override fun areItemsTheSame(oldItem: IModifyScreenerItem, newItem: IModifyScreenerItem): Boolean =
            oldItem.itemType == newItem.itemType && oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: IModifyScreenerItem, newItem: IModifyScreenerItem): Boolean =
            oldItem == newItem
    }
}
