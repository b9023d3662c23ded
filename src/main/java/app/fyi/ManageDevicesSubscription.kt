package app.fyi

import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The devices screen's subscription: the devices that get the user's push notifications (from the
 * notifications service), the edit mode, and the removal of the devices marked while editing.
 */
class ManageDevicesSubscription(key: BaseSubscription.SubscriptionKey) : BaseSubscription(key) {
    private val state = MutableStateFlow(ManageDevicesState())

    fun stateFlow(): StateFlow<ManageDevicesState> = state

    override fun onSubscribe() {
        super.onSubscribe()
        loadDevices()
    }

    private fun loadDevices() {
        val devices = BaseClient.getInstance().fyiRegistration?.devices ?: return
        state.update { it.copy(deviceList = devices, listPending = true, toolbarPending = true) }
    }

    /** Entering or leaving edit mode drops the marks. */
    fun setEditMode(editMode: Boolean) {
        state.update { it.copy(editMode = editMode, marked = emptySet(), listPending = true, toolbarPending = true) }
    }

    /** While editing, the device is marked for removal, or unmarked. */
    fun toggleMarked(device: String) {
        state.update {
            val marked = if (device in it.markedDevices()) it.markedDevices() - device else it.markedDevices() + device
            it.copy(marked = marked, listPending = true)
        }
    }

    /** The marked devices are removed and edit mode ends. */
    fun commitEdits() {
        BaseClient.getInstance().fyiRegistration?.removeDevices(state.value.markedDevices())
        setEditMode(false)
        loadDevices()
    }

    fun onListUpdateConsumed() {
        state.update { it.copy(listPending = false) }
    }

    fun onToolbarUpdateConsumed() {
        state.update { it.copy(toolbarPending = false) }
    }
}
