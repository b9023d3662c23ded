/*
 * Shows selectable quote pages as checkbox rows in a RecyclerView, with ListAdapter diffing
 * submitted lists through SelectableItemDiffCallback. Each holder writes checkbox changes back
 * into its item's checkedState (1 checked, 0 unchecked) and then re-applies the lock state. A tap
 * on a locked row shows the import limit snackbar instead of toggling the checkbox.
 */
package app.watchlist.picker

import atws.app.R
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.SelectableItem
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings

class QuotePageAdapter :
    ListAdapter<SelectableItem, QuotePageAdapter.PageViewHolder>(SelectableItem.SelectableItemDiffCallback) {

    private var inflater: LayoutInflater? = null

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // The inflater comes from the first parent's context and is reused for every later row.
        val layoutInflater = inflater ?: LayoutInflater.from(parent.context).also {
            inflater = it
        }
        val itemView = layoutInflater.inflate(R.layout.quote_page_picker_row, parent, false)
        return PageViewHolder(itemView)
    }

    inner class PageViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView) {
        private var locked: Boolean = false
        /**
         * The original background state is kept so that unlocking can restore it after a colour
         * was set. newDrawable gives each restore a fresh drawable.
         */
        private val defaultBackground = itemView.background?.constantState
        val checkBox: CheckBox = itemView.requireViewById(R.id.page_check_box)
        val titleView: TextView = itemView.requireViewById(R.id.page_title)

        init {
            checkBox.setOnCheckedChangeListener { compoundButton, checked ->
                onCheckChanged(compoundButton, checked)
            }
            itemView.setOnClickListener { view -> onRowClick(view) }
        }

        private fun onCheckChanged(compoundButton: CompoundButton, checked: Boolean) {
            val position = bindingAdapterPosition
            // NO_POSITION means the holder has no current adapter position, so the change is
            // ignored.
            if (position == RecyclerView.NO_POSITION) return
            val item = getItem(position)
            item.checkedState = if (checked) 1 else 0

            applyLockState(item)
        }

        private fun onRowClick(view: View) {
            if (!locked) {
                // Toggling the checkbox goes through its change listener, so a row click also
                // updates the item and the lock state.
                checkBox.isChecked = !checkBox.isChecked
            } else {
                val context = itemView.context
                BaseUIUtil.showSnackbarMessage(
                    context as Activity,
                    itemView,
                    ResourceStrings.getString(R.string.APP_WATCHLIST_IMPORT_LIMIT_MESSAGE),
                    false
                )
            }
        }

        fun bind(item: SelectableItem) {
            // If this changes the checkbox state, the listener fires and writes the same value
            // back into the item.
            checkBox.isChecked = item.checkedState == 1
            titleView.text = item.title

            applyLockState(item)
        }

        // Rows that can't be selected and aren't checked get locked.
        private fun applyLockState(item: SelectableItem) {
            // A checked but unselectable item stays unlocked so it can be unchecked. Once its
            // checkedState becomes 0 through the listener, the row locks.
            if (!item.isSelectable && item.checkedState != 1) {
                locked = true
                checkBox.isClickable = false
                itemView.setBackgroundColor(BaseUIUtil.getViewThemeColor(itemView, R.attr.secondaryBackground))
            } else {
                locked = false
                checkBox.isClickable = true
                itemView.background = defaultBackground?.newDrawable()
            }
        }
    }
}
