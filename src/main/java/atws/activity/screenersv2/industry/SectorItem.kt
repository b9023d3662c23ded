/*
 * Sector header row of the industry list, reporting the SECTOR type and carrying its open and
 * selected flags.
 */
package atws.activity.screenersv2.industry

data class SectorItem(
        override val id: String,
        val groupId: String,
        val filterValue: String,
        val label: String,
        val isOpened: Boolean,
        val isSectorSelected: Boolean,
) : IScreenerIndustryItem {

    override val itemType: IScreenerIndustryItem.ItemType
        get() = IScreenerIndustryItem.ItemType.SECTOR
}
