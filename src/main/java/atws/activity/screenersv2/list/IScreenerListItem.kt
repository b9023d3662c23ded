package atws.activity.screenersv2.list

/**
 * One item of the screener list: a screener's row of cells, or the data provider's (GFIS) row.
 * The id is the diff key; the item type picks the view holder (its id is the view type).
 */
interface IScreenerListItem {
    val id: String

    fun itemType(): ItemType

    val itemType: ItemType
        get() = itemType()

    enum class ItemType(val id: Int) {
        SCREENER_ROW(0),
        GFIS_ROW(1)
    }
}
