package atws.activity.screenersv2.criteria

/**
 * A row of the screener criteria list. The id tells rows of one type apart (the diff key); the
 * item type picks the row's view holder, and its id is the view type.
 */
interface IScreenerCriteriaItem {
    val id: String

    val itemType: ItemType

    enum class ItemType(val id: Int) {
        CRITERIA_TOGGLE(0),
        FILTER_PANEL(1),
        FACTOR_SORT_PANEL(2),
        COMPANY_COUNT(3),
        DIVIDER(4)
    }
}
