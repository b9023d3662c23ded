package atws.shared.ui.recyclertable.celladapter

/** An empty cell: of a margin column, or of a row whose data hasn't come yet. */
data class PlaceholderCell(val id: String)
