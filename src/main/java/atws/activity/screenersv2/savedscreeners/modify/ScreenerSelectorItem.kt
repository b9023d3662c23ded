package atws.activity.screenersv2.savedscreeners.modify

/** A selector row of the modify screener list (region, product, industry, exchanges): its kind and the value it shows. */
data class ScreenerSelectorItem(
    override val id: String,
    val type: ModifyScreenerSelectorType,
    val value: String
) : IModifyScreenerItem {
    override val itemType: IModifyScreenerItem.ItemType
        get() = IModifyScreenerItem.ItemType.SELECTOR_ITEM
}
