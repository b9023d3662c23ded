package screenerlist

import atws.activity.screenersv2.list.IScreenerCriteriaPillItem
import screenertable.ScreenerSnapshot

/**
 * The screener list page's state (the screen reads it as its ScreenerState): the category's
 * screener selector, the table (rows, header cells, its layout and pinned columns), the criteria
 * pills, loading or failed, the result count and time of the last run; and its one-shot events,
 * each cleared by the page once handled: open a contract's details, pick watchlists for the
 * results, open the criteria screen (to edit or to add criteria), pick an industry, name the
 * screener to save, a new sort.
 */
data class ScreenerListState(
    val selectorItems: List<ScreenerSelectorItem>,
    val rows: List<Any>,
    val headerCells: List<Any>,
    val resultCountText: String?,
    val criteriaPillItems: List<IScreenerCriteriaPillItem>,
    val isError: Boolean,
    val isLoading: Boolean,
    val isLastUpdatedVisible: Boolean?,
    val updateTime: String?,
    val hasContractsInRows: Boolean,
    val columnCount: Int,
    var contractDetailsData: ContractDetailsData?,
    var selection: WatchlistSelectionData?,
    var criteriaScreenData: CriteriaScreenData?,
    var screenerActionData: ScreenerActionData?,
    var screenerIndustrySelectorData: IndustrySelectorData?,
    var messageData: MessageData?,
    var navigationEvent: NavigationEvent?,
    val snapshot: ScreenerSnapshot? = null,
    var sortInfo: SortInfo? = null
) {
    val isFailed: Boolean
        get() = isError

    val isEmpty: Boolean
        get() = !hasContractsInRows
}
