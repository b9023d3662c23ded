/*
 * Keeps the configure menu state in LiveData and runs every change on the UI thread through
 * BaseTwsPlatform.runOnUiThread. open and close first ask a WebappConfigureMenuState to act on the
 * subscription, and they store the new value only when that call returns true. setState writes its
 * value without asking.
 */
package atws.activity.melneno

import androidx.lifecycle.MutableLiveData
import atws.activity.base.ActivityCallbacks
import atws.shared.app.BaseTwsPlatform

class ConfigureMenuController(private val subscription: WebDrivenSubscription) {
    private val state = MutableLiveData<WebappConfigureMenuState>(WebappConfigureMenuState.CLOSED)

    /**
     * Only a host fragment that is a WebDrivenFragment subscribes. The observer is tied to its
     * view lifecycle, and on each change it receives the controller, not the new value.
     */
    fun observeState(fragment: ActivityCallbacks) {
        (fragment.hostFragment as? WebDrivenFragment<*>)?.let { webDrivenFragment ->
            state.observe(webDrivenFragment.viewLifecycleOwner) { notifyFragment(webDrivenFragment, this, it) }
        }
    }

    /**
     * A null LiveData value is read as CLOSED.
     */
    val currentState get() = state.value.let { stateValue ->
        return@let stateValue ?: WebappConfigureMenuState.CLOSED
    }

    val isOpen get() = currentState != WebappConfigureMenuState.CLOSED

    fun setState(configureMenuState: WebappConfigureMenuState) {
        BaseTwsPlatform.runOnUiThread { setStateValue(this, configureMenuState) }
    }

    fun close() {
        BaseTwsPlatform.runOnUiThread { tryCloseMenu(this) }
    }

    fun open(newState: WebappConfigureMenuState) {
        BaseTwsPlatform.runOnUiThread { tryOpenMenu(newState, this) }
    }

    companion object {

        private fun tryCloseMenu(controller: ConfigureMenuController) {
            if (controller.currentState.tryClose(controller.subscription)) {
                controller.state.value = WebappConfigureMenuState.CLOSED
            }
        }

        private fun tryOpenMenu(openState: WebappConfigureMenuState, controller: ConfigureMenuController) {
            if (openState.tryOpen(controller.subscription)) {
                controller.state.value = openState
            }
        }

        private fun setStateValue(controller: ConfigureMenuController, state: WebappConfigureMenuState) {
            controller.state.value = state
        }

        private fun notifyFragment(fragment: WebDrivenFragment<*>, controller: ConfigureMenuController, state: WebappConfigureMenuState) {
            fragment.onConfigureMenuStateChanged(controller)
        }
    }
}
