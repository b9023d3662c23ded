package utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import atws.shared.persistent.PersistentSettings
import control.ConnectionListener

/**
 * Tells a screen, while it is started, whether privacy mode (amounts hidden) is on: once at start and again each
 * time the setting changes.
 */
class PrivacyModeObserver(private val onPrivacyMode: (Boolean) -> Unit) : DefaultLifecycleObserver {

    private val settingListener = ConnectionListener { key, _ ->
        if (key == "PRIVACY_MODE") {
            notifyMode()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        PersistentSettings.instance?.addChangeListener(settingListener)
        notifyMode()
    }

    override fun onStop(owner: LifecycleOwner) {
        PersistentSettings.instance?.removeChangeListener(settingListener)
    }

    private fun notifyMode() {
        PersistentSettings.instance?.let { onPrivacyMode(it.isPrivacyMode()) }
    }
}
