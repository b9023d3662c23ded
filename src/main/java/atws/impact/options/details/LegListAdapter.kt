package atws.impact.options.details

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contract.ConidExchange
import atws.impact.options.ImpactOptionChainSubscription
import control.Record

/**
 * The option detail sheet's legs: a row per leg with its side, size, label and last price. A tap
 * selects the leg; unless trades are hidden, - and + change its size (never below 1).
 */
class LegListAdapter(
    private val hideTrades: Boolean,
    private val onSelect: (String) -> Unit,
    private val onChange: (ConidExchange, Int) -> Unit
) : RecyclerView.Adapter<LegListAdapter.LegHolder>() {

    class LegItem(var record: Record, val mode: ImpactOptionChainSubscription.Mode, var size: Int)

    private val items = ArrayList<LegItem>()

    fun submitItems(newItems: List<LegItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /** Redraws the row of the leg whose record changed. */
    fun updateRecord(record: Record) {
        items.forEachIndexed { i, item ->
            if (item.record.conidExchange() == record.conidExchange()) {
                item.record = record
                notifyItemChanged(i)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegHolder = LegHolder(LinearLayout(parent.context))

    override fun onBindViewHolder(holder: LegHolder, position: Int) {
        val item = items[position]
        holder.text.text = "${item.mode} ${item.size} ${item.record.getLabel() ?: ""} ${item.record.getLastPrice() ?: ""}"
        holder.itemView.setOnClickListener { onSelect(item.record.conidExchange().toString()) }
        holder.minus.setOnClickListener { if (item.size > 1) onChange(item.record.conidExchange(), --item.size).also { notifyItemChanged(position) } }
        holder.plus.setOnClickListener { onChange(item.record.conidExchange(), ++item.size).also { notifyItemChanged(position) } }
    }

    inner class LegHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val text = TextView(row.context)
        val minus = Button(row.context).apply { text = "-" }
        val plus = Button(row.context).apply { text = "+" }

        init {
            row.addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(minus)
            row.addView(plus)
            val tradeVisibility = if (hideTrades) View.GONE else View.VISIBLE
            minus.visibility = tradeVisibility
            plus.visibility = tradeVisibility
        }
    }
}
