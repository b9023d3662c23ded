package screenerlist

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import atws.activity.screenersv2.list.IScreenerListItem

/** The screener list's rows are the same row by their id and kind, and unchanged when equal. */
object ScreenerListItemDiff {
    val callback = object : DiffUtil.ItemCallback<IScreenerListItem>() {
        override fun areItemsTheSame(oldItem: IScreenerListItem, newItem: IScreenerListItem): Boolean =
            oldItem.id == newItem.id && oldItem.itemType == newItem.itemType

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: IScreenerListItem, newItem: IScreenerListItem): Boolean = oldItem == newItem
    }
}
