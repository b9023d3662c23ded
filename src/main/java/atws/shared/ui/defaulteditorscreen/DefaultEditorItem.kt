package atws.shared.ui.defaulteditorscreen

/**
 * Represents a simple editable item within a group.
 */
data class DefaultEditorItem(
    override val id: String,
    override val groupId: String,
    val label: String
) : IDefaultEditorItem {
    override val itemType: IDefaultEditorItem.ItemType get() = IDefaultEditorItem.ItemType.DEFAULT_EDITOR_SCREEN_ITEM
    /**
     * This narrows displayLabel to a non-null value by always returning label.
     */
    override val displayLabel: String get() = label
}
