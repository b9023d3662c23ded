package app.screener.edit

import listevents.ListLoadedEvent
import listevents.ScreenerAddToWatchlistInfo
import screenertable.ScreenerSnapshot
import utils.RequestState

/**
 * A saved screener's table screen: its name, the run's state, rows (the footer last) and header
 * cells, the table's layout and pinned columns, the result count and time; and its one-shot
 * events, each cleared once shown: a picked row, the rows loaded, a message, the criteria editor
 * to open, the delete's and the save's progress, the delete to confirm, a new sort.
 */
data class ScreenerEditUiState(
    val name: String,
    val loadState: RequestState,
    val items: List<Any>,
    val extraItems: List<Any>,
    val snapshot: ScreenerSnapshot?,
    val statusMessage: String?,
    val lastUpdateTime: String?,
    val hasNoRows: Boolean,
    val isAutoRefreshEnabled: Boolean,
    val pinnedColumnCount: Int,
    var primaryMessage: ScreenerAddToWatchlistInfo?,
    var listLoadedEvent: ListLoadedEvent?,
    var errorMessage: ErrorMessage?,
    var editPrompt: ParamsHolder?,
    var criteriaPrompt: RequestStateHolder?,
    var filterPrompt: RequestStateHolder?,
    var itemsPrompt: ItemsPrompt?,
    var selectionPrompt: CriteriaFlow?
)
