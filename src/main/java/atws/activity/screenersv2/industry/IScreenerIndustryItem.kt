package atws.activity.screenersv2.industry

/**
 * One item of the industry selector: a sector, the industry list of a sector, or the divider
 * between sector groups. The id is the diff key; the item type's id is the view type.
 */
interface IScreenerIndustryItem {
    val id: String
    val itemType: ItemType

    enum class ItemType(val id: Int) {
        SECTOR(0),
        INDUSTRY_LIST(1),
        DIVIDER(2)
    }
}
