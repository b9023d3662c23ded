/*
 * Renders screener results as a list whose items are screener rows or GFIS rows, chosen by each
 * item's itemType id. A screener row holds two nested RecyclerViews, table cells through
 * HeaderCellAdapter and subtitle chips through ChipAdapter, both wired by RowRecyclerBinder to the
 * shared ScreenerTableController. Every row's cell recycler draws holders from one
 * RecycledViewPool owned by the adapter, and row taps and cell events go to ScreenerRowListener.
 */
package atws.activity.screenersv2.list

import atws.app.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.recyclertable.celladapter.HeaderCellAdapter
import atws.shared.ui.recyclertable.celladapter.ITableCell
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings
import screenerlist.ScreenerListItemDiff
import screenerui.ChipAdapter
import tablelogic.RowRecyclerBinder
import table.ScreenerTableController
import common.StringUtils
import utils.inflate

class ScreenerListAdapter(
    val recyclerTableFragmentLogic: ScreenerTableController,
    private val listener: ScreenerRowListener,
    context: Context
) : ListAdapter<IScreenerListItem, ScreenerListAdapter.ListViewHolder>(ScreenerListItemDiff.callback) {

    /**
     * Shared by every row's cell RecyclerView so cell holders leaving one row can be reused in
     * another; its limits are set in init.
     */
    val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        // Unknown view types fall back to a screener row holder rather than failing.
        return when (viewType) {
            IScreenerListItem.ItemType.SCREENER_ROW.id -> ScreenerRowViewHolder(parent)
            IScreenerListItem.ItemType.GFIS_ROW.id -> GfisRowViewHolder(parent)
            else -> {
                ScreenerRowViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val item = getItem(position)
        // Only screener rows get bound; GFIS rows keep their inflated layout with no item data.
        when (item.itemType) {
            IScreenerListItem.ItemType.SCREENER_ROW -> (holder as ScreenerRowViewHolder).bindScreenerRow(item as ScreenerRow)
            else -> {}
        }
    }

    /**
     * Kotlin runs this after recycledViewPool is initialized because it comes later in the class.
     * The per-type limit is screen height divided by the card elevation in pixels, times five: a
     * 2000 px screen with a 4 px elevation gives 500 * 5 = 2500 holders for each cell type.
     */
    init {
        val space = ResourceStrings.getDimensionPixelSize(R.dimen.card_elevation)
        val heightPixels = BaseUIUtil.getScreenHeight(context)
        val maxRows = (heightPixels / space) * 5
        ITableCell.ItemType.entries.forEach {
            recycledViewPool.setMaxRecycledViews(it.id, maxRows)
        }
    }

    inner class ScreenerRowViewHolder(parent: ViewGroup) : ListViewHolder(parent, R.layout.screener_table_screener_row) {

        private val subtitleRecycler: RecyclerView = itemView.findViewById(R.id.contractDescription)
        private val rowsRecycler: RecyclerView = itemView.findViewById(R.id.rows_recycler)
        private val separator: View = itemView.findViewById(R.id.dataSeparator)
        private val sectionHelper = RowRecyclerBinder()
        /**
         * Each row holder owns its own cell and chip adapters; only the cell view holders are
         * shared, through the adapter's pool.
         */
        private val cellAdapter = HeaderCellAdapter(listener, rowsRecycler, false)
        private val chipAdapter = ChipAdapter(
            createViewHolder = {
                // Chips are inflated against the row's parent, not the chip list
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.classic_screener_string_separator, parent, false)
                ChipViewHolder(view)
            },
            bindText = { holder, item ->
                holder.textView.text = item
            }
        )

        init {
            sectionHelper.setupCells(
                recyclerView = rowsRecycler,
                adapter = cellAdapter,
                logic = recyclerTableFragmentLogic,
                pool = recycledViewPool
            )
            sectionHelper.setupChips(
                recyclerView = subtitleRecycler,
                adapter = chipAdapter,
                logic = recyclerTableFragmentLogic,
            )

            // The separator's start margin is set once per holder, since the layout setting is
            // read from the controller at creation and not on each bind.
            if (recyclerTableFragmentLogic.layoutSettings().indentSeparator()) {
                val layoutParams = separator.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginStart = ResourceStrings.getDimensionPixelSize(R.dimen.selvetro_cell_separator)
                separator.layoutParams = layoutParams
            }
        }

        fun bindScreenerRow(item: ScreenerRow) {
            // The row id is set on this cell adapter through RowRecyclerBinder before the row's
            // cells are submitted to it.
            sectionHelper.setRowId(item.id, cellAdapter)
            cellAdapter.submitList(item.cells)
            // The click listener is replaced on every bind so it captures the row now shown, not
            // the one first bound to this holder.
            itemView.setOnClickListener {
                onItemClick(this@ScreenerListAdapter, item, it)
            }
            subtitleRecycler.apply {
                if (StringUtils.isEmpty(item.contractDescription)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                }
                // A non-null description is submitted to the chip list even when it is empty and
                // the list is hidden.
                item.contractDescription?.let { chipAdapter.submitSubtitle(it) }
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                // Layout params are reassigned only when a margin differs from the item's, since
                // setLayoutParams requests a new layout pass; one value serves for both start and
                // end.
                if (layoutParams.marginStart != item.contractDescriptionHorizontalMargin || layoutParams.marginEnd != item.contractDescriptionHorizontalMargin) {
                    setMargins(
                        layoutParams,
                        item.contractDescriptionHorizontalMargin,
                        item.contractDescriptionHorizontalMargin,
                    )
                    setLayoutParams(layoutParams)
                }
            }
        }

        inner class ChipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.textView)
        }

        private fun setMargins(
            layoutParams: ViewGroup.MarginLayoutParams,
            marginStart: Int,
            marginEnd: Int,
        ) {
            layoutParams.marginStart = marginStart
            layoutParams.marginEnd = marginEnd
        }

        private fun onItemClick(
            adapter: ScreenerListAdapter,
            row: ScreenerRow,
            clickedView: View,
        ) {
            // Reports the tapped row's id to the adapter's ScreenerRowListener.
            adapter.listener.onRowClicked(row.id)
        }
    }

    inner class GfisRowViewHolder(parent: ViewGroup) : ListViewHolder(parent, R.layout.screener_table_gfis_row)

    /**
     * Each subclass passes its own layout, inflated into the parent through the inflate extension.
     */
    abstract inner class ListViewHolder(parent: ViewGroup, layout: Int) : RecyclerView.ViewHolder(parent.inflate(layout))

    interface ScreenerRowListener : HeaderCellAdapter.HeaderCellSubscription
}
