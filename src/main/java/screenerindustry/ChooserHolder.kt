package screenerindustry

import atws.activity.screenersv2.industry.CriteriaFlow
import atws.activity.screenersv2.industry.IScreenerIndustryItem
import atws.activity.screenersv2.industry.IndustryListItem
import atws.activity.screenersv2.industry.IndustryRows
import atws.activity.screenersv2.industry.SectorItem

/**
 * One sector's group of the industry selector: its sector row, its industries (criteria: the
 * options and the one chosen) and the divider that follows the group.
 */
class ChooserHolder(
    val groupId: String,
    var sector: SectorItem,
    var criteria: CriteriaFlow,
    val industries: IndustryRows,
) {
    /** The group's rows: the sector, its industries while it is opened, and the divider when another group follows. */
    fun toItems(withDivider: Boolean): List<IScreenerIndustryItem> = buildList {
        add(sector)
        if (sector.isOpened) {
            add(IndustryListItem(criteria.id, groupId, criteria.selectedValue, criteria.options.map { IndustryListItem.IndustryOption(it.name, it.value) }))
        }
        if (withDivider) {
            add(industries)
        }
    }
}
