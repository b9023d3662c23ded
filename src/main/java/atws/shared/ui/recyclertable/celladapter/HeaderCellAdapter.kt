package atws.shared.ui.recyclertable.celladapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import screenerui.ColorRankCellData

/**
 * The cells of one screener table row, or of its header (isHeader): one view a cell, by the cell's
 * kind. A click on a header's column tells the subscription the column; a click on a row's cell
 * tells it the row (its id: rowId).
 */
class HeaderCellAdapter(
    private val subscription: HeaderCellSubscription,
    private val recyclerView: RecyclerView,
    private val isHeader: Boolean
) : ListAdapter<Any, HeaderCellAdapter.CellViewHolder>(CELL_DIFF) {

    /** The row whose cells these are (none for the header). */
    var rowId: String? = null

    /** What a screener table's clicks reach. */
    interface HeaderCellSubscription {
        /** A row of the table was clicked (its id). */
        fun onRowClicked(rowId: String)

        /** A column's header was clicked (the column's id). */
        fun onItemClicked(id: String)
    }

    override fun getItemViewType(position: Int): Int = (getItem(position) as ITableCell).itemType().id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder {
        val context = parent.context
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            val padding = IColumnData.dpToPx(4)
            setPadding(padding, padding, padding, padding)
        }
        val lines = if (viewType == ITableCell.ItemType.INSTRUMENT.id) 2 else 1
        repeat(lines) {
            layout.addView(TextView(context).apply {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = if (viewType == ITableCell.ItemType.INSTRUMENT.id) Gravity.START else Gravity.END
            })
        }
        return CellViewHolder(layout)
    }

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val cell = getItem(position) as ITableCell
        holder.bind(cell)
        holder.itemView.setOnClickListener {
            if (isHeader) {
                if (cell is HeaderTableCell) {
                    subscription.onItemClicked(cell.id)
                }
            } else {
                rowId?.let { subscription.onRowClicked(it) }
            }
        }
    }

    class CellViewHolder(private val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {

        private fun line(index: Int): TextView = layout.getChildAt(index) as TextView

        @SuppressLint("SetTextI18n")
        fun bind(cell: ITableCell) {
            var colorRank: ColorRankCellData? = null
            var color: Int? = null
            val text: CharSequence? = when (cell) {
                is HeaderTableCell -> cell.title.orEmpty() + when (cell.sortDirection) {
                    HeaderTableCell.HeaderTableCellSortDirection.ASCENDING -> " \u25B2"
                    HeaderTableCell.HeaderTableCellSortDirection.DESCENDING -> " \u25BC"
                    null -> ""
                }
                is RankCell -> {
                    colorRank = cell.colorRank
                    cell.rank.toString()
                }
                is TextCell -> {
                    colorRank = cell.colorRank
                    cell.text
                }
                is InstrumentCell -> {
                    colorRank = cell.colorRank
                    line(1).text = cell.name
                    cell.symbol
                }
                is TickerlessCell -> {
                    colorRank = cell.data.colorRank
                    color = cell.data.textColor
                    cell.data.html ?: cell.data.value
                }
                is DefaultTableCellWithTicker -> {
                    colorRank = cell.data.colorRank
                    color = cell.data.textColor
                    val ticker = when (cell.tickerType) {
                        DefaultTableCellWithTicker.TickerType.UP -> "\u25B2 "
                        DefaultTableCellWithTicker.TickerType.DOWN -> "\u25BC "
                        DefaultTableCellWithTicker.TickerType.NONE -> ""
                    }
                    ticker + (cell.data.html ?: cell.data.value ?: "")
                }
                else -> null
            }
            line(0).text = text
            color?.let { line(0).setTextColor(it) }
            val rank = colorRank
            if (rank != null && rank.colorResId != 0) {
                val background = ContextCompat.getDrawable(layout.context, rank.colorResId)?.mutate()
                background?.alpha = rank.intensity
                layout.background = background
            } else {
                layout.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    companion object {
        private val CELL_DIFF = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                (oldItem as ITableCell).id == (newItem as ITableCell).id && oldItem.itemType() == newItem.itemType()

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        }
    }
}
