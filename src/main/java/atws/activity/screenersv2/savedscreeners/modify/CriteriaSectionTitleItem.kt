package atws.activity.screenersv2.savedscreeners.modify

/** The title row above the modify screener's criteria. */
data class CriteriaSectionTitleItem(override val id: String) : IModifyScreenerItem {
    override val itemType: IModifyScreenerItem.ItemType
        get() = IModifyScreenerItem.ItemType.CRITERIA_SECTION_TITLE
}
