/*
 * Creates and binds the RecyclerView rows of an alerts conditions list on top of the shared orders
 * conditions adapter. onCreateViewHolder maps each IConditionItem.ConditionItemType id to a holder
 * class, hands the tool-with-label cell to the base adapter, and falls back to a header holder for
 * any other id. Every bind goes through bindHolderWithPayloads, which takes the item from
 * currentList and casts both holder and item by the holder's viewType. The create mapping and the
 * item types in the list must therefore agree. Header, footer, GFIS ad and placeholder rows get no
 * binding here.
 */
package alerts.ui

import atws.app.R
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import atws.activity.orders.orderconditions.AndOrItem
import atws.activity.orders.orderconditions.AvailableConditionItem
import atws.activity.orders.orderconditions.ConditionCellChangePayloadType
import atws.activity.orders.orderconditions.ConditionCellItem
import atws.activity.orders.orderconditions.ConditionsAdapter as BaseConditionsAdapter
import atws.activity.orders.orderconditions.GroupVerticalEdgeItem
import atws.activity.orders.orderconditions.IConditionItem

class ConditionsAdapter(
    context: Context,
    listener: BaseConditionsAdapter.ConditionListener
) : BaseConditionsAdapter(context, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConditionViewHolder {
        return when (viewType) {
            IConditionItem.ConditionItemType.HEADER.id -> HeaderViewHolder(parent, viewType)
            IConditionItem.ConditionItemType.GFIS_AD.id -> GfisAdHolder(parent, viewType)
            IConditionItem.ConditionItemType.AVAILABLE_CONDITION_ITEM.id -> AvailableConditionHolder(parent, viewType)
            IConditionItem.ConditionItemType.GROUP_VERTICAL_EDGE.id -> GroupEdgeHolder(parent, viewType)

            IConditionItem.ConditionItemType.AND_OR.id -> AndOrHolder(parent, viewType)

            IConditionItem.ConditionItemType.CONDITION_CELL_PRICE.id -> PriceCellHolder(parent, viewType)
            // The base adapter builds this holder, and bindHolderWithPayloads later casts it to
            // ConditionCellHolder, so the base must return that type for this id.
            IConditionItem.ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL.id -> super.onCreateViewHolder(parent, viewType)
            IConditionItem.ConditionItemType.CONDITION_CELL_INSTRUMENT_TRADED.id -> InstrumentCellHolder(parent, viewType, true)
            IConditionItem.ConditionItemType.CONDITION_CELL_USER_METRICS.id -> UserMetricsCellHolder(parent, viewType)
            IConditionItem.ConditionItemType.CONDITION_CELL_DATE_TIME.id -> DateTimeCellHolder(parent, viewType)
            IConditionItem.ConditionItemType.FOOTER.id -> FooterViewHolder(parent, viewType)
            IConditionItem.ConditionItemType.PLACEHOLDER.id -> PlaceholderHolder(parent, viewType)
            else -> HeaderViewHolder(parent, viewType)
        }
    }

    /**
     * RecyclerView calls this three-argument form for full binds too, passing an empty payloads
     * list, so every bind reaches bindHolderWithPayloads.
     */
    override fun onBindViewHolder(holder: ConditionViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolderWithPayloads(holder, position, payloads)
    }

    /**
     * Public so callers can rebind a holder with any payload list. An item that is not an
     * IConditionItem, or that does not match the holder's viewType, fails with a
     * ClassCastException at the casts below.
     */
    fun bindHolderWithPayloads(holder: ConditionViewHolder, position: Int, payloads: List<Any>) {
        val item = currentList[position] as IConditionItem
        // Dispatch is on the holder's viewType, not on the item. Rows whose type has no branch,
        // such as header or footer, are left as inflated.
        when (holder.viewType) {
            IConditionItem.ConditionItemType.AVAILABLE_CONDITION_ITEM.id -> {
                val availableConditionHolder = holder as AvailableConditionHolder
                availableConditionHolder.bindItem(item as AvailableConditionItem)
            }
            IConditionItem.ConditionItemType.GROUP_VERTICAL_EDGE.id -> {
                val vh = holder as GroupEdgeHolder
                vh.bindEdge(item as GroupVerticalEdgeItem)
            }
            IConditionItem.ConditionItemType.AND_OR.id -> {
                val vh = holder as AndOrHolder
                vh.bindItem(item as AndOrItem)
            }
            IConditionItem.ConditionItemType.CONDITION_CELL_PRICE.id,
            IConditionItem.ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL.id,
            IConditionItem.ConditionItemType.CONDITION_CELL_INSTRUMENT_TRADED.id,
            IConditionItem.ConditionItemType.CONDITION_CELL_USER_METRICS.id,
            IConditionItem.ConditionItemType.CONDITION_CELL_DATE_TIME.id -> {
                // All five cell types share ConditionCellHolder, including the one created by the
                // base adapter.
                val vh = holder as ConditionCellHolder
                // Check if there's a payload indicating market data update
                val payload = payloads.lastOrNull()
                if (payload == ConditionCellChangePayloadType.MARKET_DATA) {
                    vh.bindMarketData(item as ConditionCellItem)
                } else {
                    vh.bindItem(item as ConditionCellItem)
                }
            }
        }
    }

    /**
     * Static rows that only inflate their alerts layouts; nothing binds data into them.
     */
    inner class HeaderViewHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.alerts_header_cell, viewType)

    inner class FooterViewHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.alerts_footer_cell, viewType)
}
