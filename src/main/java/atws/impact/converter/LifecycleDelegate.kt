package atws.impact.converter

import android.os.Bundle

/**
 * Ties the converter's subscription to its screen's life: created, the screen hears of the
 * currencies (its launch handlers, then its refresh); resumed, the currencies are asked for again;
 * destroyed or released, the screen no longer hears of them.
 */
class LifecycleDelegate(private val host: LifecycleHost) {

    interface LifecycleHost {
        fun getSubscription(): ConverterSubscription
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val subscription = host.getSubscription()
        if (host is ImpactCurrencyConverterActivity) {
            subscription.setCallbacks(listOf(host.fromCallbacks, host.toCallbacks), host.uiCallback)
        }
    }

    fun onResume() {
        host.getSubscription().requestCurrencies()
    }

    fun onPause() {}

    fun onDestroy() {
        release()
    }

    fun release() {
        host.getSubscription().setCallbacks(emptyList(), null)
    }
}
