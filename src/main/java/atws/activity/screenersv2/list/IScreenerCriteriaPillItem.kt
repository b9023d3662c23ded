package atws.activity.screenersv2.list

/**
 * A chip of the screener list's criteria row: a criterion, or the chip that adds one. The item
 * type picks the chip's view holder, and its id is the view type.
 */
interface IScreenerCriteriaPillItem {
    val id: String

    fun getItemType(): ItemType

    enum class ItemType(val id: Int) {
        ADD_CRITERIA(0),
        CRITERIA(1)
    }
}

/** A criterion of the screener: its id (reported on a tap) and the label its chip shows. */
data class CriteriaPillItem(override val id: String, val label: String) : IScreenerCriteriaPillItem {
    override fun getItemType(): IScreenerCriteriaPillItem.ItemType = IScreenerCriteriaPillItem.ItemType.CRITERIA
}

/** The chip that opens the criteria to add one. */
data class AddCriteriaPillItem(override val id: String) : IScreenerCriteriaPillItem {
    override fun getItemType(): IScreenerCriteriaPillItem.ItemType = IScreenerCriteriaPillItem.ItemType.ADD_CRITERIA
}
