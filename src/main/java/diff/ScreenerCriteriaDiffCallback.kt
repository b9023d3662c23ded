package diff

import androidx.recyclerview.widget.DiffUtil
import atws.activity.screenersv2.criteria.IScreenerCriteriaItem

/** The criteria list's rows are the same row by type and id, and unchanged when equal. */
object ScreenerCriteriaDiffCallback : DiffUtil.ItemCallback<IScreenerCriteriaItem>() {
    override fun areItemsTheSame(oldItem: IScreenerCriteriaItem, newItem: IScreenerCriteriaItem): Boolean =
        oldItem.itemType == newItem.itemType && oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IScreenerCriteriaItem, newItem: IScreenerCriteriaItem): Boolean =
        oldItem == newItem
}
