package atws.shared.ui.recyclertable.celladapter

/** A cell of a recycler table's row or header: its column's id and its kind (the view type that shows it). */
interface ITableCell {
    val id: String

    fun itemType(): ItemType

    enum class ItemType(val id: Int) {
        PLACEHOLDER(0),
        EMPTY_HEADER(1),
        HEADER(2),
        RANK(3),
        TEXT(4),
        INSTRUMENT(5),
        VALUE(6),
        VALUE_WITH_TICKER(7)
    }
}
