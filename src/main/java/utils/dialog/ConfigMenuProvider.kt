package utils.dialog

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.navigation.ServiceLocator
import atws.app.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import resources.ResourceStrings
import valueholder.ChooserHolder

/**
 * The state of a TwsDialogFragment (its DialogFactory comes in the fragment's arguments): what it
 * shows, and the result once a button was pressed. It survives configuration changes.
 */
class ConfigMenuProvider(handle: SavedStateHandle) : ViewModel() {
    private val params: DialogFactory = requireNotNull(handle.get<DialogFactory>(KEY_DIALOG_PARAMS)) { "no dialog params" }
    private val state = MutableStateFlow(
        ChooserHolder(
            title = params.title(),
            description = params.message(),
            showNeverShowAgain = params.hasNeverShowAgain(),
            neverShowAgainChecked = false,
            neverShowAgainText = ResourceStrings.getString(R.string.DONT_SHOW_AGAIN),
            cancelText = params.negativeButtonTitle(),
            okText = params.positiveButtonTitle(),
            okTextColorAttr = params.positiveButtonColorAttr(),
            prefillInput = params.inputConfig()?.prefill()?.let { ChooserHolder.PrefillInput(it) },
            result = null
        )
    )

    fun params() = params

    fun state(): StateFlow<ChooserHolder> = state

    /** OK: result 1; a checked "don't show again" is stored for the dialog's id. */
    fun onConfirm() {
        if (state.value.neverShowAgainChecked()) {
            ServiceLocator.getPersistentStore().setDialogSuppressed(params.dialogId(), true)
        }
        state.update { it.copy(result = ChooserHolder.Result(RESULT_OK)) }
    }

    fun onCancel() {
        state.update { it.copy(result = ChooserHolder.Result(RESULT_CANCEL)) }
    }

    fun onNeverShowAgainChanged(checked: Boolean) {
        state.update { it.copy(neverShowAgainChecked = checked) }
    }

    /** The field got its first text; it isn't set again (after rotation, say). */
    fun onInputTextSet() {
        state.update { it.copy(prefillInput = null) }
    }

    fun onResultDelivered() {
        state.update { it.copy(result = null) }
    }

    companion object {
        const val KEY_DIALOG_PARAMS = "TWS_DIALOG_FRAGMENT_PARAMS"
        const val RESULT_OK = 1
        const val RESULT_CANCEL = 0
    }
}
