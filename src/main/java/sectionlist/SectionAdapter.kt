package sectionlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import atws.activity.contractdetails.BondDataField
import atws.app.R
import control.Record

/**
 * The rows of a bond section: one row (label and value, in the given layout) per field that the
 * record has a value for, in the given order. A collapsible section ends with a row that toggles
 * between its reduced and its full list (the fragment then hands the other list to setItems).
 */
class SectionAdapter(
    private val collapsible: Boolean,
    @LayoutRes private val itemLayoutId: Int,
    private val onToggle: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var fields: List<BondDataField> = emptyList()
    private var collapsed = true
    private var record: Record? = null
    private var shown: List<BondDataField> = emptyList()

    fun setItems(items: List<BondDataField>, collapsed: Boolean) {
        fields = ArrayList(items)
        this.collapsed = collapsed
        refresh()
    }

    /** Takes the record's current values: fields without one are left out. */
    fun update(record: Record?) {
        this.record = record
        refresh()
    }

    private fun refresh() {
        val r = record
        shown = if (r == null) emptyList() else fields.filter { it.value(r) != null }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shown.size + if (collapsible && shown.isNotEmpty()) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < shown.size) TYPE_FIELD else TYPE_TOGGLE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_FIELD) {
            object : RecyclerView.ViewHolder(inflater.inflate(itemLayoutId, parent, false)) {}
        } else {
            val toggle = TextView(parent.context)
            toggle.id = R.id.expand_toggle
            toggle.setOnClickListener { onToggle() }
            object : RecyclerView.ViewHolder(toggle) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: View = holder.itemView
        if (position >= shown.size) {
            (view as TextView).setText(if (collapsed) R.string.SHOW_MORE else R.string.SHOW_LESS)
            return
        }
        val field = shown[position]
        val r = record
        view.findViewById<TextView>(R.id.label)?.let {
            if (field.useValueAsLabel()) it.text = r?.let { rec -> field.value(rec) } else it.setText(field.labelResourceId())
        }
        view.findViewById<TextView>(R.id.value)?.let {
            it.text = if (field.useValueAsLabel() || r == null) "" else field.displayValue(r)
        }
    }

    private companion object {
        const val TYPE_FIELD = 0
        const val TYPE_TOGGLE = 1
    }
}
