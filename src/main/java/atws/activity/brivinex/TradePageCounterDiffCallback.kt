/*
 * Tells DiffUtil how to match and compare trade page counter columns. Two entries are the same
 * item only when their column ids match and both are counter items with equal keys, or both are
 * separators with equal ids. Their contents match only when both are of one of those kinds and are
 * equal by equals.
 */
package atws.activity.brivinex

import androidx.recyclerview.widget.DiffUtil

object TradePageCounterDiffCallback : DiffUtil.ItemCallback<TradePageCounterColumn>() {
    override fun areItemsTheSame(oldItem: TradePageCounterColumn, newItem: TradePageCounterColumn) = areItemsSame(oldItem, newItem)

    override fun areContentsTheSame(oldItem: TradePageCounterColumn, newItem: TradePageCounterColumn) = areContentsEqual(oldItem, newItem)

    /**
     * Mixed kinds, or any other subtype, never match, so DiffUtil handles such a change as a
     * removal plus an insertion.
     */
    fun areItemsSame(oldItem: TradePageCounterColumn, newItem: TradePageCounterColumn) =
        (oldItem.columnId == newItem.columnId)
            &&
            when {
                oldItem is TradePageCounterItem && newItem is TradePageCounterItem -> oldItem.itemKey == newItem.itemKey
                oldItem is SeparatorPageCounterColumn && newItem is SeparatorPageCounterColumn -> oldItem.id == newItem.id
                else -> false
            }


    fun areContentsEqual(oldItem: TradePageCounterColumn, newItem: TradePageCounterColumn) =
        when {
            oldItem is TradePageCounterItem && newItem is TradePageCounterItem -> oldItem == newItem
            oldItem is SeparatorPageCounterColumn && newItem is SeparatorPageCounterColumn -> oldItem == newItem
            else -> false
        }
}
