/*
 * Item for a selectable list, with a DiffUtil callback that matches items by localId and compares
 * contents by data-class equality, so a changed checkedState counts as a content change.
 */
package atws.shared.ui

import androidx.recyclerview.widget.DiffUtil

data class SelectableItem(
    val localId: String,
    val title: String,
    val isSelectable: Boolean,
    var checkedState: Int
) {

    object SelectableItemDiffCallback : DiffUtil.ItemCallback<SelectableItem>() {

        override fun areItemsTheSame(oldItem: SelectableItem, newItem: SelectableItem): Boolean {
            return oldItem.localId == newItem.localId
        }

        override fun areContentsTheSame(oldItem: SelectableItem, newItem: SelectableItem): Boolean {
            return oldItem == newItem
        }
    }
}
