package atws.shared.ui.recyclertable.celladapter

/** An empty margin column at a table's start or end. */
class MarginPlaceholder(private val id: String) : IColumnData {
    override fun id(): String = id

    override fun type(): IColumnData.Type = IColumnData.Type.PLACEHOLDER

    override fun width(): Int = IColumnData.dpToPx(WIDTH_DP)

    companion object {
        const val WIDTH_DP = 16

        fun create(id: String): MarginPlaceholder = MarginPlaceholder(id)
    }
}
