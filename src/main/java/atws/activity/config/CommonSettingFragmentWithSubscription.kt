/*
 * Ties a settings fragment to a BaseSubscription held by the subscription host under a
 * per-fragment key. On creation it builds a connection helper when the host activity's state mask
 * requires a connection. It then reuses a subscription found under the fragment's key, or asks the
 * subclass to create one. Lifecycle callbacks forward to the helper: resume and pause show and
 * hide it silently, saving state pauses the subscription, stop and detach run the hide hook, and
 * destroy releases it.
 */
package atws.activity.config

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.navigation.ServiceLocator
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentLogic
import atws.activity.base.RequestCodeHost
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.BaseSubscription.SubscriptionKey

abstract class CommonSettingFragmentWithSubscription<T : BaseSubscription?> : BaseCommonSettingFragment() {
    var subscription: BaseSubscription? = null
    private var subscriptionKey: SubscriptionKey? = null
    var connectionHelper: BaseFragmentLogic? = null

    private val activitySubscriptionKey: SubscriptionKey?
        get() {
            val activity: FragmentActivity? = activity
            return if (activity is RequestCodeHost)
                (activity as RequestCodeHost).getSubscriptionStatus() else null
        }

    /**
     * Computed once and cached in subscriptionKey. The id comes from the "atws.intent.counter"
     * argument, then from the same extra on the activity intent, then -1. When there is no
     * activity, an error is logged and -1 is kept. The parent key is the activity's subscription
     * status, but only when the activity is a RequestCodeHost.
     */
    private val fragmentSubscriptionKey: SubscriptionKey
        get() {
            if (subscriptionKey == null) {
                var id = -1
                arguments?.let {
                    id = it.getInt("atws.intent.counter", -1)
                }
                val activity: Activity? = activity
                if (activity == null) {
                    val message = "MOBILEPLAT-8158: No activity for fragment key creation. Fragment: $this"
                    logger.error(IllegalStateException(message))
                }
                val intent = if (id == -1)
                    activity?.intent?.getIntExtra(
                        "atws.intent.counter",
                        -1
                    ) ?: -1 else id

                val createSubscriptionKey =
                    createSubscriptionKey(javaClass.name, activitySubscriptionKey, intent)

                subscriptionKey = createSubscriptionKey
            }
            return subscriptionKey!!
        }

    override fun getSubscription4(): BaseSubscription? {
        return subscription
    }

    override fun getPageState(): BaseFragmentLogic? {
        return connectionHelper
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper is created before the subscription lookup. When no connection is required it
        // stays null, and every lifecycle forward below is skipped.
        if (isConnectionRequired) {
            connectionHelper = BaseFragmentLogic(this, null)
        }
        getOrCreateSubscription()
    }

    override fun onDestroy() {
        if (connectionHelper != null) {
            connectionHelper!!.releaseSubscription()
        }
        super.onDestroy()
    }

    override fun onDetach() {
        if (connectionHelper != null) {
            connectionHelper!!.onHideHook()
        }
        super.onDetach()
    }

    override fun onPause() {
        if (connectionHelper != null) {
            connectionHelper!!.hideSilently()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (connectionHelper != null) {
            connectionHelper!!.showSilently()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (connectionHelper != null) {
            connectionHelper!!.onPauseSubscription()
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        if (connectionHelper != null) {
            connectionHelper!!.onHideHook()
        }
        super.onStop()
    }

    abstract fun createSubscription(key: SubscriptionKey?): BaseSubscription?

    open fun createSubscriptionKey(
        className: String,
        key: SubscriptionKey?,
        id: Int
    ): SubscriptionKey {
        // An id of -1 becomes Int.MAX_VALUE, so a fragment with no counter anywhere gets key id
        // 2147483647, while a counter of 7 gives id 7.
        return SubscriptionKey(
            className,
            key,
            if (id == -1) Int.MAX_VALUE else id,
            BaseSubscription.ProcessPriority.NORMAL
        )
    }

    open fun loadSubscription(): BaseSubscription? {
        return ServiceLocator.getSubscriptionHost().findSubscription(fragmentSubscriptionKey)
    }

    /**
     * A subscription the host already holds under the same key is reused, so createSubscription
     * runs only when the lookup returns null. Once the field is set, it is returned without
     * another lookup.
     */
    fun getOrCreateSubscription(): BaseSubscription? {
        if (subscription == null) {
            var newSubscription = loadSubscription()
            if (newSubscription == null) {
                newSubscription = createSubscription(fragmentSubscriptionKey)
            }
            subscription = newSubscription
        }
        return subscription
    }

    val isConnectionRequired: Boolean
        get() {
            val mask = if (activity is BaseActivity) (activity as? BaseActivity)?.stateMask else null
            return (mask != null && mask.requiresConnection())
        }
}
