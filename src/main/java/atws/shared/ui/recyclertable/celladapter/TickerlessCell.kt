package atws.shared.ui.recyclertable.celladapter

import tablecells.TableCellData

/** A market data value cell without an up/down ticker. */
data class TickerlessCell(val id: String, val data: TableCellData)
