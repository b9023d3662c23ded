/*
 * Carries the list-load progress and a mutable one-shot refresh event.
 */
package app.screener.savedscreeners

import app.screener.edit.RequestStateHolder
import utils.RequestState

data class SavedScreenerEditViewState(
    val listRequestState: RequestState,
    var requestStateChangedEvent: RequestStateHolder?
)
