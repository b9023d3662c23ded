package atws.impact.converter

import android.os.Bundle
import atws.shared.activity.base.BaseSubscription

/**
 * Ties the converter's subscription to its screen's life: created, the screen hears of the
 * currencies (its launch handlers, then its refresh); resumed, the currencies are asked for again;
 * destroyed or released, the screen no longer hears of them. A host whose subscription is not the
 * converter's (the close-currencies screen) has nothing to tie.
 */
class LifecycleDelegate(private val host: LifecycleHost) {

    interface LifecycleHost {
        fun getSubscription(): BaseSubscription?
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val subscription = converterSubscription() ?: return
        if (host is ImpactCurrencyConverterActivity) {
            subscription.setCallbacks(listOf(host.fromCallbacks, host.toCallbacks), host.uiCallback)
        }
    }

    fun onResume() {
        converterSubscription()?.requestCurrencies()
    }

    fun onPause() {}

    fun onDestroy() {
        release()
    }

    fun release() {
        converterSubscription()?.setCallbacks(emptyList(), null)
    }

    private fun converterSubscription(): ConverterSubscription? = host.getSubscription() as? ConverterSubscription
}
