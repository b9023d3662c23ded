/*
 * Row data for the add-criteria panel, carrying whether the panel's fourth, multi-sort option is
 * enabled.
 */
package atws.activity.screenersv2.savedscreeners.modify

data class AddCriteriaPanelItem(
    override val id: String,
    val isMultiSortEnabled: Boolean
) : IModifyScreenerItem {
    override val itemType: IModifyScreenerItem.ItemType
        get() = IModifyScreenerItem.ItemType.ADD_CRITERIA_PANEL
}
