package atws.shared.ui.manageitems

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.manageitems.ManageableItemsStore
import atws.app.R

/**
 * The list of a ManageableItemsStore: the shown rows (dragged by their handle to reorder), the
 * offered rows, and "reset". A row's button moves it between the two groups, within the store's
 * limit of shown rows. Each change is saved at once.
 */
class ManageItemsAdapter(private val recyclerView: RecyclerView, private val store: ManageableItemsStore) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var rows: List<Any> = store.list.getAllItems()
    private val touchHelper = ItemTouchHelper(DragCallback())

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this
        touchHelper.attachToRecyclerView(recyclerView)
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = when (rows[position]) {
        is HeaderItem -> TYPE_HEADER
        is ResetToDefaultItem -> TYPE_RESET
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.manage_items_header, parent, false)) {}
            TYPE_RESET -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.manage_items_reset, parent, false)) {}
            else -> ItemHolder(inflater.inflate(R.layout.manage_items_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is HeaderItem -> (holder.itemView as TextView).text = row.text
            is ResetToDefaultItem -> holder.itemView.setOnClickListener { reset() }
            is ManageableItem -> (holder as ItemHolder).bind(row)
        }
    }

    private fun refresh() {
        rows = store.list.getAllItems()
        store.list.visibleGroupIntRange = store.computeVisibleRange(store.list.visibleItems)
        notifyDataSetChanged()
    }

    private fun reset() {
        store.reload()
        refresh()
    }

    /** Moves item to the other group (shown rows: last; offered rows: first). */
    private fun toggle(item: ManageableItem) {
        val list = store.list
        if (item.visible) {
            list.visibleItems.remove(item)
            item.visible = false
            list.availableItems.add(0, item)
        } else {
            val limit = store.getVisibleLimit()
            if (limit > 0 && list.visibleItems.size >= limit) {
                Toast.makeText(recyclerView.context, recyclerView.context.getString(R.string.MANAGE_ITEMS_LIMIT, limit), Toast.LENGTH_SHORT).show()
                return
            }
            list.availableItems.remove(item)
            item.visible = true
            list.visibleItems.add(item)
        }
        store.save()
        refresh()
    }

    private inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val label: TextView = view.findViewById(R.id.manage_item_label)
        private val check: CheckBox = view.findViewById(R.id.manage_item_check)
        private val action: ImageView = view.findViewById(R.id.manage_item_action)
        private val handle: View = view.findViewById(R.id.manage_item_handle)

        fun bind(item: ManageableItem) {
            label.text = item.label
            check.isChecked = item.checked
            check.visibility = if (item.checked) View.VISIBLE else View.GONE
            action.setImageResource(if (item.visible) android.R.drawable.ic_delete else android.R.drawable.ic_input_add)
            action.contentDescription = recyclerView.context.getString(if (item.visible) R.string.MANAGE_ITEMS_HIDE else R.string.MANAGE_ITEMS_SHOW)
            action.setOnClickListener { toggle(item) }
            handle.visibility = if (item.visible) View.VISIBLE else View.INVISIBLE
            handle.setOnTouchListener { _, event ->
                if (item.visible && event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(this)
                }
                false
            }
        }
    }

    /** Drags reorder the shown rows only, and stay within them. */
    private inner class DragCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled() = false

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val row = rows.getOrNull(viewHolder.bindingAdapterPosition)
            return if (row is ManageableItem && row.visible) super.getMovementFlags(recyclerView, viewHolder) else 0
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            val range = store.list.visibleGroupIntRange
            if (from !in range || to !in range) {
                return false
            }
            val items = store.list.visibleItems
            val offset = range.first
            items.add(to - offset, items.removeAt(from - offset))
            rows = store.list.getAllItems()
            notifyItemMoved(from, to)
            return true
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            store.save()
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_RESET = 2
    }
}
