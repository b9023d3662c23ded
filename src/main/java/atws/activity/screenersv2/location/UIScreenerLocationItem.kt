/*
 * Immutable display snapshot of one location tree node: its code, name, selection flag and indent
 * level. Values are copied when the item is created, so a later toggle on the node only shows
 * after new items are built.
 */
package atws.activity.screenersv2.location

import selvetro.ScreenerFilterGroups
import utils.TreeNode

data class UIScreenerLocationItem(
    val code: String,
    val displayName: String,
    val isSelected: Boolean,
    val indentAmount: Int,
) {
    companion object {
        fun fromTreeNode(node: TreeNode<ScreenerFilterGroups.Location>): UIScreenerLocationItem {
            val ref = node.ref
            return UIScreenerLocationItem(
                code = ref.code(),
                displayName = ref.name(),
                isSelected = node.isSelected,
                indentAmount = node.indentAmount,
            )
        }
    }
}
