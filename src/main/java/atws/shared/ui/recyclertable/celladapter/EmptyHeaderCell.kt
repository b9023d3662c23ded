package atws.shared.ui.recyclertable.celladapter

/** The empty header of a margin or rank column. */
data class EmptyHeaderCell(override val id: String) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.EMPTY_HEADER
}
