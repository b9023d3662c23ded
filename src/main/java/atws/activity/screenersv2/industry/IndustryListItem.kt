package atws.activity.screenersv2.industry

/** The row of a sector's industries (chips), the chosen one checked. */
data class IndustryListItem(
    override val id: String,
    val groupId: String,
    val selectedFilterValue: String?,
    val options: List<IndustryOption>,
) : IScreenerIndustryItem {
    override val itemType: IScreenerIndustryItem.ItemType
        get() = IScreenerIndustryItem.ItemType.INDUSTRY_LIST

    /** One industry's chip: its label and filter value. */
    data class IndustryOption(val label: String, val filterValue: String)
}

/** The divider after a sector's group. */
data class IndustryRows(override val id: String) : IScreenerIndustryItem {
    override val itemType: IScreenerIndustryItem.ItemType
        get() = IScreenerIndustryItem.ItemType.DIVIDER
}
