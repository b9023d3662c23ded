package app.screener.edit

/**
 * Both event fields are vars, so equals and hashCode of an instance change once an event is
 * cleared.
 */
data class ToolbarSharedViewState(val titleText: String?, val isActionIconVisible: Boolean, val isActionButtonVisible: Boolean, val actionButtonText: String, var actionButtonClickedEvent: ActionClickedEvent?, var actionIconClickedEvent: IconClickedEvent?) {

    // The fields are read as properties; the event setters mutate this instance in place, so
    // every holder of the same instance sees the change.
}
