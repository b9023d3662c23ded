/*
 * Holds one screener list row, with its cell values and contract description, and reports the
 * screener-row item type.
 */
package atws.activity.screenersv2.list

data class ScreenerRow(
    override val id: String,
    val cells: List<Any>,
    val contractDescription: String?,
    val contractDescriptionHorizontalMargin: Int
) : IScreenerListItem {
    override fun itemType(): IScreenerListItem.ItemType {
        return IScreenerListItem.ItemType.SCREENER_ROW
    }
}
