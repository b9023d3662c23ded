package selection

import androidx.recyclerview.widget.DiffUtil
import atws.activity.contractselector.IContractSelectorItem

/**
 * Rows are the same row when their ids match; their contents are the same when the rows are equal.
 */
object ContractDiffCallback : DiffUtil.ItemCallback<IContractSelectorItem>() {
    override fun areItemsTheSame(oldItem: IContractSelectorItem, newItem: IContractSelectorItem) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IContractSelectorItem, newItem: IContractSelectorItem) = oldItem == newItem
}
