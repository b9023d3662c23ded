package atws.shared.ui.recyclertable.celladapter

import column.WebAppColumnsDescriptorWrapper.FieldDescriptor
import screenerui.ColorRankCellData

/** A plain-text value cell. */
data class TextCell(override val id: String, val text: String?, val field: FieldDescriptor, val colorRank: ColorRankCellData?) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.TEXT
}
