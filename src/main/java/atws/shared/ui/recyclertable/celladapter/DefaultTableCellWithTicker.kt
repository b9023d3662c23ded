package atws.shared.ui.recyclertable.celladapter

import atws.shared.util.BaseUIUtil
import control.Record
import tablecells.TableCellData

/** A market data value cell with an up/down ticker: the way the contract moved today. */
data class DefaultTableCellWithTicker(override val id: String, val tickerType: TickerType, val data: TableCellData) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.VALUE_WITH_TICKER

    enum class TickerType {
        UP,
        DOWN,
        NONE;

        companion object {
            /** No ticker without a value; else the sign of the record's change since the close. */
            fun fromColorEntry(record: Record, value: String?): TickerType =
                if (value == null) NONE else when (BaseUIUtil.colorCodeOf(record.getChange())) {
                    BaseUIUtil.COLOR_CODE_UP -> UP
                    BaseUIUtil.COLOR_CODE_DOWN -> DOWN
                    else -> NONE
                }
        }
    }
}
