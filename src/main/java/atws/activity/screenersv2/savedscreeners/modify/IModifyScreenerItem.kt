package atws.activity.screenersv2.savedscreeners.modify

/**
 * A row of the modify screener list. The id tells rows of one type apart (the diff key); the item
 * type picks the row's view holder, and its id is the view type.
 */
interface IModifyScreenerItem {
    val id: String

    val itemType: ItemType

    enum class ItemType(val id: Int) {
        SELECTOR_ITEM(0),
        ADD_CRITERIA_PANEL(1),
        CRITERIA_SECTION_TITLE(2),
        SCREENER_NAME_EDITOR(3)
    }
}
