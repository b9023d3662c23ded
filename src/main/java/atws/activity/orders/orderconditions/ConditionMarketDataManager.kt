package atws.activity.orders.orderconditions

import atws.shared.app.BaseTwsPlatform
import columns.ActionBarConfig
import control.ControlRegistry
import control.Record
import control.RecordListener

/**
 * Keeps the market data of the condition cells of one condition type: it subscribes the record of
 * each tracked cell's contract with the type's fields, and when a record changes it passes each
 * cell of that contract to its helpers (the screen's last price and volume helpers) and tells the
 * screen that the conditions changed. One subscription serves all cells of one contract.
 */
class ConditionMarketDataManager @JvmOverloads constructor(
    private val listener: ConditionsChangeListener,
    private val fields: Array<Int>,
    private val helpers: List<OrderConditionsController2> = emptyList()
) : OrderConditionsController2 {

    companion object {
        /** The fields of all condition types (OrderConditionFields.fields()). */
        @JvmStatic
        fun mktDataFlags(): Array<Int> = OrderConditionFields.fields().toTypedArray()

        /** The fields of all condition types: mktDataFlags under the alerts' name. */
        @JvmStatic
        fun marketDataFields(): Array<Int> = mktDataFlags()

        @JvmStatic
        fun lastPriceFields(): Array<Int> = OrderConditionFields.lastPriceFields().toTypedArray()

        @JvmStatic
        fun volumeFields(): Array<Int> = OrderConditionFields.volumeFields().toTypedArray()

        @JvmStatic
        fun changePercentFields(): Array<Int> = OrderConditionFields.changePercentFields().toTypedArray()

        @JvmStatic
        fun feeRateFields(): Array<Int> = OrderConditionFields.feeRateFields().toTypedArray()

        @JvmStatic
        fun shortableSharesFields(): Array<Int> = OrderConditionFields.shortableSharesFields().toTypedArray()

        /** An instruments-traded condition watches no value: its contract's fields alone. */
        @JvmStatic
        fun instrumentsTradedFields(): Array<Int> = OrderConditionFields.contractFields().toTypedArray()

        /** An alert's price condition: the last price condition's fields. */
        @JvmStatic
        fun priceConditionFields(): Array<Int> = lastPriceFields()

        /** An alert's trade condition: the instruments-traded condition's fields. */
        @JvmStatic
        fun tradeConditionFields(): Array<Int> = instrumentsTradedFields()
    }

    /** The tracked cells by the conidEx of their contract. */
    private val cellsByConid = mutableMapOf<String, MutableSet<ConditionCell>>()
    private val records = mutableMapOf<String, Record>()

    private val recordListener = object : RecordListener {
        override fun onRecordChanged(record: Record) {
            BaseTwsPlatform.runOnUiThread(Runnable { onRecordData(record) })
        }

        override fun getMktDataFlags(): ActionBarConfig = ActionBarConfig(this@ConditionMarketDataManager.fields)
    }

    private fun onRecordData(record: Record) {
        val conid = records.entries.firstOrNull { it.value === record }?.key ?: return
        cellsByConid[conid]?.toList()?.forEach { cell -> helpers.forEach { it.updateItem(cell) } }
        listener.onConditionsChanged()
    }

    private fun isSameItem(item: ConditionCellItem, cell: ConditionCell) = cell.item.id == item.id

    /** The cell of this item is dropped; its contract's record is released once no cell shows it. */
    override fun addItem(item: ConditionCellItem) {
        val conid = item.uiParam.conIdEx ?: return
        val cells = cellsByConid[conid] ?: return
        cells.removeIf { isSameItem(item, it) }
        if (cells.isEmpty()) {
            cellsByConid.remove(conid)
            records.remove(conid)?.unsubscribe(recordListener, true)
        }
    }

    /** The records stop (the screen paused); refresh subscribes them again. */
    override fun clearItems() {
        records.values.forEach { it.unsubscribe(recordListener, true) }
    }

    /** The cell is tracked, and its contract's record subscribed with this type's fields. */
    override fun updateItem(conditionCellRef: ConditionCell) {
        val item = conditionCellRef.item as? ConditionCellItem ?: return
        val conid = item.uiParam.conIdEx ?: return
        cellsByConid.getOrPut(conid) { mutableSetOf() }.add(conditionCellRef)
        if (!records.containsKey(conid)) {
            val record = ControlRegistry.getInstance().getRecord(conid)
            records[conid] = record
            if (record.subscribe(recordListener, true)) {
                ControlRegistry.getInstance().propagateRecordOnly(record)
            }
        }
    }

    /** The records are subscribed again (the screen resumed, or the connection came back). */
    override fun refresh() {
        records.values.forEach {
            it.unsubscribe(recordListener, true)
            it.subscribe(recordListener, true)
        }
    }
}
