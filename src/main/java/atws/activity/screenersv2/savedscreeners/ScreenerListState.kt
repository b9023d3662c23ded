package atws.activity.screenersv2.savedscreeners

import utils.RequestState

/**
 * The saved screeners page's state: where the list's request stands and the screeners it gave.
 * Two fields are one-shot events, consumed by setting them to null in place: selectedScreener (the
 * screener whose results open) and info (the list was loaded anew: it scrolls to its top once shown,
 * scrollToTopEvent).
 */
data class ScreenerListState(
    val requestState: RequestState,
    val selvetro: List<ISavedScreenerItem>,
    var info: ScreenerListInfo?,
    var selectedScreener: ScreenerSelection?,
) {
    val scrollToTopEvent: ScreenerListInfo?
        get() = info

    fun selectScreener(selection: ScreenerSelection?) {
        selectedScreener = selection
    }

    fun setEditing(listInfo: ScreenerListInfo?) {
        info = listInfo
    }
}

/** The event "the saved screeners were loaded anew"; each load makes a new one. */
class ScreenerListInfo

/** The saved screener the user picked: its results open. */
data class ScreenerSelection(val screenerId: String, val screenerName: String)
