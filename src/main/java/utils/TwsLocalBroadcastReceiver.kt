package utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The receiver of a [TwsLocalBroadcastObserver]: hands each local broadcast (its action tells the
 * observer's actions apart, its extras carry the parameters) to the observer's callback.
 */
class TwsLocalBroadcastReceiver(private val callback: (context: Context, Intent) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        callback(context, intent)
    }
}
