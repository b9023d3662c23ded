package atws.shared.ui.recyclertable.celladapter

/** The leading column of a factor ranking: it shows each row's rank (RankCell) where other tables keep a margin. */
class FactorMarginPlaceholder private constructor() : IColumnData {
    override fun id(): String = ID

    override fun type(): IColumnData.Type = IColumnData.Type.RANK

    override fun width(): Int = IColumnData.dpToPx(WIDTH_DP)

    companion object {
        const val ID = "factor_margin_placeholder"
        const val WIDTH_DP = 32

        fun create(): FactorMarginPlaceholder = FactorMarginPlaceholder()
    }
}
