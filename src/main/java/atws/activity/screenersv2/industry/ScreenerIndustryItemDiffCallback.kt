package atws.activity.screenersv2.industry

import androidx.recyclerview.widget.DiffUtil

/** What changes between two sector rows that differ only in being opened: the arrow turns. */
enum class IndustrySelectorChangePayloadType {
    TOGGLE_OPENED_STATE
}

/** The industry selector's rows are the same row by type and id. */
class ScreenerIndustryItemDiffCallback : DiffUtil.ItemCallback<IScreenerIndustryItem>() {
    override fun areItemsTheSame(oldItem: IScreenerIndustryItem, newItem: IScreenerIndustryItem): Boolean =
        oldItem.itemType == newItem.itemType && oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IScreenerIndustryItem, newItem: IScreenerIndustryItem): Boolean = oldItem == newItem

    override fun getChangePayload(oldItem: IScreenerIndustryItem, newItem: IScreenerIndustryItem): Any? =
        if (oldItem is SectorItem && newItem is SectorItem && oldItem.copy(isOpened = newItem.isOpened) == newItem) {
            IndustrySelectorChangePayloadType.TOGGLE_OPENED_STATE
        } else {
            null
        }

    companion object {
        val instance = ScreenerIndustryItemDiffCallback()
    }
}
