package atws.shared.ui.recyclertable.celladapter

import tablecells.TableCellData

/** A market data value cell without an up/down ticker. */
data class TickerlessCell(override val id: String, val data: TableCellData) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.VALUE
}
