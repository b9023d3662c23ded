package app.fyi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The devices list: a row a device; while editing, each row has a check that marks the device for
 * removal.
 */
class DeviceListAdapter(private val subscription: ManageDevicesSubscription) : RecyclerView.Adapter<DeviceListAdapter.Holder>() {

    /** A device and whether it is marked for removal. */
    data class Item(val device: String, val marked: Boolean)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<Item> = emptyList()
    private var editMode = false

    fun submitItems(items: List<Item>, editMode: Boolean) {
        this.items = items
        this.editMode = editMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (editMode) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == 1) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val text = holder.itemView.findViewById<TextView>(android.R.id.text1)
        text.text = item.device
        if (text is CheckedTextView) {
            text.isChecked = item.marked
            holder.itemView.setOnClickListener { subscription.toggleMarked(item.device) }
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }
}
