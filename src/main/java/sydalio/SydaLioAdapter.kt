/*
 * Feeds a RecyclerView with one cell per web-app column of the current table layout, followed by
 * one trailing button cell that opens the column chooser. Each column cell shows the column header
 * and the record's value for that column. setLayout rebuilds the column items and stores the
 * layout that the chooser button needs, so it should run before cells are created. View types
 * double as indexes into the column list, so each column gets its own holder. Each cell has a
 * fixed width of one quarter of the usable screen width.
 */
package sydalio

import atws.app.R
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import atws.activity.sydalio.WebAppColumnsChooserActivity
import atws.shared.sydalio.WebAppColumn
import atws.shared.ui.table.TableLayout
import atws.shared.util.ScreenMetrics

import control.Record

import resources.ResourceStrings.getDimensionPixelSize
import resources.ResourceStrings.getString

import utils.ViewInflater

internal class SydaLioAdapter(
    private val m_activity: Activity,
    private val m_record: Record,
    private val m_clickRunnable: Runnable
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var layout: TableLayout? = null
    private val columns: MutableList<ColumnItem> = ArrayList()
    private val itemWidth: Int

    init {
        val screenWidth = ScreenMetrics.getScreenWidthOf(m_activity)
        val padding = getDimensionPixelSize(R.dimen.web_app_column_layout_min_margin)
        // One quarter of the screen width minus a margin on each side, using integer division; for
        // example, a 1080 px screen with a 20 px margin gives (1080 - 40) / 4 = 260 px.
        itemWidth = ((screenWidth - 2 * padding) / 4)
    }

    fun setLayout(layout: TableLayout) {
        this.layout = layout

        columns.clear()
        val list = layout.webAppColumns().map { ColumnItem(it as WebAppColumn<*>, m_record) }
        columns.addAll(list)
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra slot is for the chooser button, so with no columns the button is the only
        // item.
        return columns.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // the last item is the chooser button; columns use their index in the columns list as view type
        return if (position == itemCount - 1) Int.MAX_VALUE else position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == Int.MAX_VALUE) {
            // The holder captures the layout that is current at creation time; if setLayout has
            // not run yet, the button gets no click listener.
            return ChooserButtonViewHolder(m_activity, parent, layout)
        } else {
            val column = columns[viewType].webAppColumn()
            return ColumnViewHolder(parent, column, m_clickRunnable)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != Int.MAX_VALUE) {
            val viewHolder = holder as ColumnViewHolder

            val expanderRow: ColumnItem = columns[position]
            viewHolder.bind(expanderRow, itemWidth)
            holder.setIsRecyclable(false)
        }
    }

    private class ColumnViewHolder(parentView: ViewGroup, private val m_webAppColumn: WebAppColumn<*>, private val m_clickRunnable: Runnable)
        : RecyclerView.ViewHolder(ViewInflater.inflate(parentView, R.layout.column_chooser_cell)) {

        private val textView = itemView.findViewById<TextView>(R.id.CELL_title)
        private val valueView: ColumnValueViewHolder = ColumnValueViewHolder(m_webAppColumn, itemView)

        init {
            itemView.setOnClickListener { m_clickRunnable.run() }
        }

        fun bind(expanderRow: ColumnItem, width: Int) {
            //adjust the width of the cell
            var params = textView.layoutParams
            // compensate for itemView padding
            params.width = width - itemView.paddingEnd
            textView.layoutParams = params

            m_webAppColumn.bindHeader(textView)
            // bindingAdapterPosition is passed as the row index, and the column item is passed as
            // the row whose value is shown.
            valueView.bindRow(bindingAdapterPosition, expanderRow)
            textView.gravity = Gravity.START

            params = itemView.layoutParams
            // The whole cell takes the full width, while the title inside it was given that width
            // less the end padding.
            params.width = width
            itemView.layoutParams = params
        }
    }

    private class ChooserButtonViewHolder(
        activity: Activity,
        parentView: ViewGroup,
        layout: TableLayout?
    ) : RecyclerView.ViewHolder(ViewInflater.inflate(parentView, R.layout.column_chooser_button_cell)) {

        init {
            if (layout != null) {
                itemView.setOnClickListener {
                    WebAppColumnsChooserActivity.startWithSecTypeAndTitle(
                        activity,
                        layout,
                        layout.secType,
                        getString(R.string.COLUMNS_CHOOSER_TITLE)
                    )
                }
            }
        }
    }

    companion object
}
