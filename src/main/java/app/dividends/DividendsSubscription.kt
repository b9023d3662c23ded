/*
 * Loads a contract's dividend history through a historical request and delivers it to a
 * DividendsFragment. Parsed results are posted through BaseTwsPlatform, appended to a cached list
 * and forwarded to whichever fragment is bound. A fragment bound later gets the whole cache, or a
 * progress indicator if nothing has arrived yet.
 */
package app.dividends

import atws.activity.base.ActivityCallbacks
import atws.impact.dividends.DividendsFragment
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseTwsPlatform
import control.ControlRegistry
import dividends.ContractAdjustment
import org.json.JSONObject

class DividendsSubscription(val conIdEx: String, key: BaseSubscription.SubscriptionKey) : ActionHelper(key) {
    private val dividends: MutableList<ContractAdjustment> = mutableListOf()

    override fun onSubscribe() {
        // Every element of the response must be a JSONObject, otherwise the cast throws.
        ControlRegistry.getInstance().sendHistoricalRequest(conIdEx) { items -> postDividends(this, items.map { ContractAdjustment.fromJson(it as JSONObject) }) }
    }

    override fun onUnsubscribe() {
        // With the cache cleared, a fragment bound after resubscribing shows progress until new
        // data arrives.
        dividends.clear()
    }

    override fun bindFragment(fragment: ActivityCallbacks) {
        super.bindFragment(fragment)

        if (dividends.isNotEmpty()) {
            (fragment as DividendsFragment).apply {
                setDividends(dividends)
            }
        } else {
            (fragment as DividendsFragment).showProgress()
        }
    }

    companion object {
        internal fun postDividends(subscription: DividendsSubscription, received: List<ContractAdjustment>) {
            BaseTwsPlatform.post {
                addDividends(subscription, received)
            }
        }

        internal fun addDividends(subscription: DividendsSubscription, received: List<ContractAdjustment>) {
            // Only the new batch goes to the fragment, while the cache keeps everything for later
            // binds; with no DividendsFragment bound the data is only cached.
            subscription.dividends.addAll(received)
            (subscription.fragment() as? DividendsFragment)?.setDividends(received)
        }
    }
}
