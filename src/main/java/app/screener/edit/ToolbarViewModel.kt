/*
 * Keeps the toolbar's shared state in a MutableStateFlow. It starts with no title, empty button
 * text, both controls hidden and no pending clicks. Every setter and trigger publishes a copy of
 * the current value with one field changed. Because copy keeps the event fields, a click that is
 * never cleared stays in every later state the setters publish.
 */
package app.screener.edit

import kotlinx.coroutines.flow.MutableStateFlow
import androidx.lifecycle.ViewModel

class ToolbarViewModel : ViewModel() {

    val state: MutableStateFlow<ToolbarSharedViewState> =
        MutableStateFlow(
            ToolbarSharedViewState(
                titleText = null,
                actionButtonText = "",
                isActionButtonVisible = false,
                isActionIconVisible = false,
                actionButtonClickedEvent = null,
                actionIconClickedEvent = null
            )
        )

    fun setTitleText(text: String?) {
        // Setting the title it already has yields an equal data-class copy, and StateFlow emits
        // nothing for an equal value.
        state.value = state.value.copy(titleText = text)
    }

    fun setActionButtonText(newText: String) {
        state.value = state.value.copy(actionButtonText = newText)
    }

    fun setActionButtonVisible(visible: Boolean) {
        state.value = state.value.copy(isActionButtonVisible = visible)
    }

    fun setActionIconVisible(visible: Boolean) {
        state.value = state.value.copy(isActionIconVisible = visible)
    }

    fun triggerIconClick() {
        state.value = state.value.copy(actionIconClickedEvent = IconClickedEvent())
    }

    // Marks the event as consumed on the current state without emitting a new one
    fun clearIconClickEvent() {
        state.value.actionIconClickedEvent = null
    }

    fun triggerActionClick() {
        state.value = state.value.copy(actionButtonClickedEvent = ActionClickedEvent())
    }

    // Marks the event as consumed on the current state without emitting a new one
    fun clearActionClickEvent() {
        state.value.actionButtonClickedEvent = null
    }
}
