package atws.shared.ui.defaulteditorscreen

import app.ids.LayoutIds
import resources.ResourceStrings

/**
 * Base interface for all items that can be displayed in the Default Editor Screen's RecyclerView.
 */
interface IDefaultEditorItem {
    /** Identifier of the item. */
    val id: String
    /** Identifier for the group this item belongs to. */
    val groupId: String
    /** The type of this item, used by the adapter to determine the view type. */
    val itemType: ItemType

    /** Optional display label. */
    val displayLabel: String? get() = null

    /**
     * Defines the types of items available in the editor.
     */
    enum class ItemType(val id: Int) {
        /** Standard individual item in a group. */
        DEFAULT_EDITOR_SCREEN_ITEM(0) {
            // Individual items draw a divider. Headers keep the default of false, so they never
            // draw one.
            override fun needsDivider(): Boolean = true
        },
        /** Header for a group of items. */
        GROUP_HEADER_ITEM(1) {
            // Headers are the only item type that reports itself as not editable.
            override fun isEditable(): Boolean = false
        },
        /** Editor item with a group icon and an optional secondary label. */
        DUAL_GROUP_EDITOR_ITEM(2) {
            // The divider is indented by a layout dimension. All other types start their divider
            // at 0.
            override fun dividerStartMargin(): Int = ResourceStrings.getDimension(LayoutIds.dualGroupDividerStartMargin)
            override fun needsDivider(): Boolean = true
        };

        /** The starting margin for the divider line in this item's view. */
        open fun dividerStartMargin(): Int = 0
        /** The ending margin for the divider line in this item's view. */
        open fun dividerEndMargin(): Int = 0
        /** Whether this item type is editable. */
        open fun isEditable(): Boolean = true
        /** Whether items of this type need a divider line. */
        open fun needsDivider(): Boolean = false
    }
}
