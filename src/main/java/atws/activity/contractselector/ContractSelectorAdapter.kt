/*
 * Shows the selector's rows in a RecyclerView. The ListAdapter diffs each submitted list with
 * ContractDiffCallback, picks a view holder from each item's type id, and binds symbol with
 * exchange, company name and checked state. The constructor also attaches a divider decoration to
 * the given RecyclerView. A row click passes only the item's id to the listener, so any change in
 * selection comes back as a newly submitted list.
 */
package atws.activity.contractselector

import atws.app.R
import selection.ContractDiffCallback
import resources.ResourceStrings
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import decoration.ListDividerDecoration
import utils.TextFormatter
import utils.ViewInflater

/**
 * The RecyclerView is only used in init to attach the decoration and is not stored.
 */
class ContractSelectorAdapter(private val listener: ItemClickListener, recyclerView: RecyclerView) :
    ListAdapter<IContractSelectorItem, RecyclerView.ViewHolder>(ContractDiffCallback) {

    init {
        val dividerDecoration = ListDividerDecoration(object : ListDividerDecoration.DividerProvider {
            // The size is read once, when the decoration is built, and reused for every row.
            val dividerSize = ResourceStrings.getDimensionPixelSize(R.dimen.watchlist_list_divider_size)

            override fun getDividerHeight(position: Int): Int {
                return dividerSize
            }

            // No divider after the last item
            override fun shouldShowDivider(position: Int): Boolean {
                // currentList is read on each call, so the skipped row follows list updates: with
                // 5 items only position 4 has no divider.
                return position != currentList.size - 1
            }

            override fun getDividerStartInset(position: Int): Int {
                return 0
            }
        }, recyclerView.context)
        recyclerView.addItemDecoration(dividerDecoration)
    }

    fun bindItem(holder: ViewHolderBase, i: Int) {
        val viewModel = getItem(i) as IContractSelectorItem
        // SELECTABLE_CONTRACT is the only item type handled when binding.
        when (viewModel.getItemType()) {
            IContractSelectorItem.ItemType.SELECTABLE_CONTRACT -> (holder as SelectableContractViewHolder).bind(viewModel as SelectableContractItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolderBase {
        // The view type arrives here as the id returned by getItemViewType.
        return if (i == IContractSelectorItem.ItemType.SELECTABLE_CONTRACT.id) {
            SelectableContractViewHolder(parent)
        } else {
            SelectableContractViewHolder(parent)
        }
    }

    override fun getItemViewType(i: Int): Int {
        return getItem(i).getItemType().id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItem(holder as ViewHolderBase, i)
    }

    abstract inner class ViewHolderBase(parent: ViewGroup, layoutResId: Int) :
        RecyclerView.ViewHolder(ViewInflater.inflate(parent, layoutResId))

    inner class SelectableContractViewHolder(parent: ViewGroup) :
        ViewHolderBase(parent, R.layout.contract_selection_item) {
        private val checkBox: CheckBox = itemView.requireViewById(R.id.checkBox)
        private val titleView: TextView = itemView.requireViewById(R.id.title)
        private val subtitleView: TextView = itemView.requireViewById(R.id.subtitle)

        fun bind(item: SelectableContractItem) {
            titleView.text = TextFormatter.formatSymbolAndExchange(item.symbol, item.exchange)
            subtitleView.text = item.companyName
            // The checkbox only mirrors the item's state, and a click does not toggle it directly.
            checkBox.isChecked = item.isSelected
            // The listener is reset on every bind, so a recycled row reports the id of the item it
            // currently shows.
            itemView.setOnClickListener {
                listener.onContractClicked(item.id)
            }
        }

    }

    interface ItemClickListener {
        fun onContractClicked(id: String)
    }
}
