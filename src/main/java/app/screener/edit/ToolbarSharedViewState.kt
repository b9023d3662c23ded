package app.screener.edit

/**
 * Both event fields are vars, so equals and hashCode of an instance change once an event is
 * cleared.
 */
data class ToolbarSharedViewState(private val titleText: String?, private val isActionIconVisible: Boolean, private val isActionButtonVisible: Boolean, private val actionButtonText: String, private var actionButtonClickedEvent: ActionClickedEvent?, private var actionIconClickedEvent: IconClickedEvent?) {

    fun getTitleText(): String? = titleText
    fun isActionIconVisible(): Boolean = isActionIconVisible
    fun isActionButtonVisible(): Boolean = isActionButtonVisible
    fun getActionButtonText(): String = actionButtonText
    fun getActionButtonClickedEvent(): ActionClickedEvent? = actionButtonClickedEvent
    fun getActionIconClickedEvent(): IconClickedEvent? = actionIconClickedEvent
    /**
     * Mutates this instance in place. Every holder of the same instance sees the change.
     */
    fun setActionButtonClickedEvent(event: ActionClickedEvent?): Unit {
        actionButtonClickedEvent = event
    }
    fun setActionIconClickedEvent(event: IconClickedEvent?): Unit {
        actionIconClickedEvent = event
    }
}
