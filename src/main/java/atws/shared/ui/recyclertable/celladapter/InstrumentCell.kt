package atws.shared.ui.recyclertable.celladapter

import column.WebAppColumnsDescriptorWrapper.FieldDescriptor
import screenerui.ColorRankCellData

/** The instrument column's cell: the symbol as the app shows it and the contract's name. */
data class InstrumentCell(
    override val id: String,
    val symbol: String?,
    val name: String?,
    val field: FieldDescriptor,
    val colorRank: ColorRankCellData?
) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.INSTRUMENT
}
