package atws.shared.ui.recyclertable.celladapter

/** The empty header of a margin or rank column. */
data class EmptyHeaderCell(val id: String)
