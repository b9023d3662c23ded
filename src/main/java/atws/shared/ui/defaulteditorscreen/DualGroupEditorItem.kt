/*
 * Row data for items that can move between groups; its type is fixed, and moveItemToGroup copies
 * it to change groupId.
 */
package atws.shared.ui.defaulteditorscreen

data class DualGroupEditorItem(
    override val id: String,
    override val groupId: String,
    val label: String,
    val secondaryLabel: String?,
    val isMoveIconDisabled: Boolean,
) : IDefaultEditorItem {

    override val itemType: IDefaultEditorItem.ItemType
        get() = IDefaultEditorItem.ItemType.DUAL_GROUP_EDITOR_ITEM

    override val displayLabel: String
        get() = label
}
