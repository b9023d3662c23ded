package atws.shared.ui.recyclertable.celladapter

import column.WebAppColumnsDescriptorWrapper.FieldDescriptor

/** A column's header: its title, and the sort arrow when the table is sorted by it. */
data class HeaderTableCell(
    override val id: String,
    val title: String?,
    val field: FieldDescriptor,
    val sortDirection: HeaderTableCellSortDirection?
) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.HEADER

    enum class HeaderTableCellSortDirection { ASCENDING, DESCENDING }
}
