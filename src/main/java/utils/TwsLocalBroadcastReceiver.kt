package utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * The receiver of a [TwsLocalBroadcastObserver]: hands each local broadcast's extras (empty when it
 * has none) to the observer's callback.
 */
class TwsLocalBroadcastReceiver(private val callback: (context: Context, Bundle) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        callback(context, intent.extras ?: Bundle())
    }
}
