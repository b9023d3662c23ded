/*
 * Registers a local-broadcast receiver for a set of actions while a lifecycle owner is started and
 * removes it when the owner stops. The companion sends actions with optional extras through the
 * application-wide LocalBroadcastManager.
 */
package utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.navigation.ServiceLocator

/**
 * A LifecycleObserver that listens to specified Broadcast events and calls a callback when the event occurs.
 * The listeners are only active within [onStart] and [onStop] of the [LifecycleOwner].
 */
class TwsLocalBroadcastObserver(
    listenableActions: List<String>,
    callback: (context: Context, Intent) -> Unit
) : DefaultLifecycleObserver {

    /**
     * One filter matches any of the listed actions; an empty list matches none.
     */
    private val filter = IntentFilter().apply {
        listenableActions.forEach {
            addAction(it)
        }
    }

    /**
     * Obtained from the application context, so it is the same manager instance the companion
     * sends through.
     */
    private val broadcastManager = LocalBroadcastManager
        .getInstance(ServiceLocator.instance().application().applicationContext)

    private val receiver = TwsLocalBroadcastReceiver(callback)

    override fun onStart(owner: LifecycleOwner) {
        super.onResume(owner)
        broadcastManager.registerReceiver(receiver, filter)
    }

    /**
     * Unregistering here pairs with the registration in onStart, so the callback stops firing once
     * the owner stops.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onPause(owner)
        broadcastManager.unregisterReceiver(receiver)
    }

    companion object BroadcastSender {
        @JvmStatic
        fun broadcast(action: String) = send(action)

        @JvmStatic
        fun send(
            action: String
        ) {
            sendWithParams(action)
        }

        /**
         * The extras are copied into the intent; the default empty bundle sends the bare action.
         */
        fun sendWithParams(
            action: String,
            params: Bundle = bundleOf()
        ) {
            Intent(action)
                .putExtras(params)
                .also {
                    LocalBroadcastManager.getInstance(ServiceLocator.instance().application())
                        .sendBroadcast(it)
                }
        }
    }
}
