package atws.activity.screenersv2.list

/** The screener list's last row, under the screener's rows: the data provider's (GFIS) row. */
data class ScreenerFooterItem(override val id: String) : IScreenerListItem {
    override fun itemType(): IScreenerListItem.ItemType = IScreenerListItem.ItemType.GFIS_ROW
}
