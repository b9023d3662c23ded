package atws.shared.ui.recyclertable.celladapter

import screenerui.ColorRankCellData

/** The row's rank (1 for the first row), coloured by the row's overall score when ranked by factors. */
data class RankCell(override val id: String, val rank: Int, val colorRank: ColorRankCellData?) : ITableCell {
    override fun itemType(): ITableCell.ItemType = ITableCell.ItemType.RANK
}
