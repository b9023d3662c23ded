package atws.shared.ui.recyclertable.celladapter

/** An empty cell: of a margin column, or of a row whose data hasn't come yet. */
data class PlaceholderCell(override val id: String) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.PLACEHOLDER
}
