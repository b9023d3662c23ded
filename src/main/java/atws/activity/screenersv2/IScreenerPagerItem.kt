package atws.activity.screenersv2

/**
 * One page of the screener pager, under its tab's name: the saved screeners' page or the list of
 * one screener category.
 */
interface IScreenerPagerItem {
    val name: String
    val itemType: ItemType

    /** The page's kind, under the name the pager adapter reads. */
    val type: ItemType
        get() = itemType

    enum class ItemType {
        SAVED_SELVETRO,
        SCREENER_LIST
    }
}

/** The saved screeners' page, under the given tab title. */
data class ScreenerCategoryHeader(override val name: String) : IScreenerPagerItem {
    override val itemType: IScreenerPagerItem.ItemType
        get() = IScreenerPagerItem.ItemType.SAVED_SELVETRO
}

/** The list page of one predefined screener category; display is the category's name. */
data class ScreenerItem(val display: String) : IScreenerPagerItem {
    override val name: String
        get() = display

    override val itemType: IScreenerPagerItem.ItemType
        get() = IScreenerPagerItem.ItemType.SCREENER_LIST
}
