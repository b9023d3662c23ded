package atws.activity.orders.orderconditions

import columns.ColumnIds
import control.ControlRegistry

/**
 * Follows whether the market data of each condition cell's contract has come (its last price):
 * a cell is loading until its record holds the value. When it holds it, the cell gets the record as
 * its contract details and its condition type may prefill the cell's input from it (the last price
 * of a price condition), once: a value the user cleared stays empty. The screen shows a placeholder
 * for a loading cell whose input is empty.
 */
open class LastPriceHelper @JvmOverloads constructor(
    private val listener: ConditionsChangeListener,
    private val field: Int = ColumnIds.LAST
) : OrderConditionsController2 {

    data class State(val isLoading: Boolean)

    private val states = mutableMapOf<String, State>()

    private companion object {
        /** The cells (by id) whose input took its initial value: a cell's helpers (last price, volume) prefill it once. */
        val prefilled = mutableSetOf<String>()
    }

    /** The state of the cell with this id; null for a cell that is not followed. */
    fun getState(cellId: String): State? = states[cellId]

    /** The cell is asked again (its order rules came). */
    fun refresh(cell: ConditionCell) = updateItem(cell)

    override fun addItem(item: ConditionCellItem) {
        states.remove(item.cellRefId)
        prefilled.remove(item.cellRefId)
    }

    override fun clearItems() {}

    override fun updateItem(conditionCellRef: ConditionCell) {
        val item = conditionCellRef.item as? ConditionCellItem ?: return
        val conId = item.orderParams.conIdEx
        val record = conId?.let { ControlRegistry.getInstance().findRecordByCode(it) }
        if (record == null || !record.hasValue(field)) {
            states[conditionCellRef.id] = State(conId != null)
            return
        }
        val wasLoading = states[conditionCellRef.id]?.isLoading ?: true
        val cellItem = if (item.extras.contractDetails == null) item.copy(extras = item.extras.copy(contractDetails = record)) else item
        conditionCellRef.item = cellItem
        if (conditionCellRef.id !in prefilled && cellItem.conditionType.tryPrefillInitialValueBasedOnCurrentMarketData(cellItem)) {
            prefilled += conditionCellRef.id
        }
        states[conditionCellRef.id] = State(false)
        if (wasLoading) listener.onConditionsChanged()
    }

    override fun refresh() {}
}

/** LastPriceHelper for the volume of the cells' contracts. */
class VolumeHelper(listener: ConditionsChangeListener) : LastPriceHelper(listener, ColumnIds.VOLUME)
