package atws.shared.ui.recyclertable.celladapter

import screenerui.ColorRankCellData

/** The row's rank (1 for the first row), coloured by the row's overall score when ranked by factors. */
data class RankCell(val id: String, val rank: Int, val colorRank: ColorRankCellData?)
