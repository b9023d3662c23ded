package atws.activity.trades.unlimited

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atws.activity.trades.filtertrades.FilterTradesViewModel.TradeFilter
import atws.app.R

/**
 * The pills of the filters that narrow the unlimited trades list: a tap on a pill drops its filter,
 * clearAll drops them all (the listener hears each).
 */
class FiltersAdapter(private val listener: FilterTradesListener) : RecyclerView.Adapter<FiltersAdapter.PillHolder>() {
    private val filters = ArrayList<TradeFilter>()

    fun submitFilters(data: Collection<TradeFilter>?) {
        filters.clear()
        if (data != null) {
            filters.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun clearAll() {
        filters.clear()
        notifyDataSetChanged()
        listener.onFilterReset()
    }

    override fun getItemCount(): Int = filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PillHolder {
        val padding = parent.resources.getDimensionPixelSize(R.dimen.trades_sheet_row_padding)
        val view = TextView(parent.context).apply { setPadding(padding, padding / 2, padding, padding / 2) }
        return PillHolder(view)
    }

    override fun onBindViewHolder(holder: PillHolder, position: Int) {
        val filter = filters[position]
        holder.text.text = filter.filterName
        holder.text.contentDescription = filter.filterType.title + ": " + filter.filterName
        holder.text.setOnClickListener { listener.onFilterChanged(filter) }
    }

    class PillHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
