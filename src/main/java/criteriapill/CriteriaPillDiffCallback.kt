package criteriapill

import androidx.recyclerview.widget.DiffUtil
import atws.activity.screenersv2.list.IScreenerCriteriaPillItem

/** The criteria chips are the same chip by type and id, and unchanged when equal. */
object CriteriaPillDiffCallback : DiffUtil.ItemCallback<IScreenerCriteriaPillItem>() {
    override fun areItemsTheSame(oldItem: IScreenerCriteriaPillItem, newItem: IScreenerCriteriaPillItem): Boolean =
        oldItem.getItemType() == newItem.getItemType() && oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IScreenerCriteriaPillItem, newItem: IScreenerCriteriaPillItem): Boolean =
        oldItem == newItem
}
