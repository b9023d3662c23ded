/*
 * A group's header row, which the presenter finds by its type; its display label comes from the
 * interface default.
 */
package atws.shared.ui.defaulteditorscreen

data class GroupHeaderItem(
    override val id: String,
    override val groupId: String,
    val label: String,
) : IDefaultEditorItem {

    override val itemType: IDefaultEditorItem.ItemType
        get() = IDefaultEditorItem.ItemType.GROUP_HEADER_ITEM

    override val displayLabel: String?
        get() = super.displayLabel
}
