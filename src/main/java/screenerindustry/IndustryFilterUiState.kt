package screenerindustry

import atws.activity.screenersv2.industry.IScreenerIndustryItem

/** The industry selector's state: its rows, and whether it offers to reset the filter. */
data class IndustryFilterUiState(
    val showResetButton: Boolean,
    val items: List<IScreenerIndustryItem>,
)
