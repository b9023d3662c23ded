/*
 * Provides an abstract bottom sheet that owns a subscription and ties it to the fragment lifecycle
 * through BaseFragmentLogic. The subscription key is built once, from the class name and, when an
 * activity exists, its subscription status and an intent counter. getSubscription resolves the
 * subscription lazily and caches it, and onViewCreated forces that resolution. baseFragmentLogic
 * is created in onCreate, and the pause, resume, save, stop and destroy callbacks forward to it,
 * so none of those paths may run before onCreate.
 */
package atws.ui

import atws.app.R
import app.attrs.SubscriptionManager
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseFragmentLogic
import atws.activity.base.RequestCodeHost
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import atws.shared.activity.base.ActivityMask
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import control.AppType

abstract class TwsBottomSheetDialogFragmentWithSubscription<T : BaseSubscription> : TwsBottomSheetDialogFragment(), ActivityCallbacks {
    private var subscription: BaseSubscription? = null
    private var subscriptionKey: SubscriptionKey? = null
    /**
     * Assigned in onCreate. fragmentLogic, getHostActivity and the lifecycle overrides throw if
     * they are reached earlier.
     */
    lateinit var baseFragmentLogic: BaseFragmentLogic

    /**
     * Throws IllegalArgumentException until getSubscription has run, which is before onViewCreated
     * on the normal path.
     */
    @Suppress("UNCHECKED_CAST")
    fun requireSubscription(): T = requireNotNull(subscription) as T

    fun fragmentLogic(): BaseFragmentLogic = baseFragmentLogic

    /** The sheet's child fragments follow its visibility. */
    override fun setChildrenVisible(flag: Boolean) {
        childFragmentManager.fragments.forEach { (it as? ActivityCallbacks)?.setChildrenVisible(flag) }
    }

    override fun getSubscription4(): BaseSubscription = getSubscription()

    fun getSubscription(): BaseSubscription {
        // Lookup order is the cached field, then SubscriptionManager by key, then
        // createSubscription. The first result is stored, so later calls never consult the manager
        // again.
        val subscription = this.subscription ?: (findSubscription() ?: createSubscription(getSubscriptionKey())).also {
            this.subscription = it
        }
        return subscription
    }

    open fun findSubscription(): BaseSubscription? {
        return SubscriptionManager.getSubscription(getSubscriptionKey())
    }

    override fun findViewById(id: Int): View? {
        return view?.findViewById(id)
    }

    /**
     * Only the impact app type overrides the theme, picking dark or light from the context.
     * Without a context it keeps the inherited theme.
     */
    override fun getTheme(): Int {
        var theme = super.getTheme()
        if (AppType.impact()) {
            theme = context?.let { if (ThemeUtil.isDarkTheme(it)) R.style.AtwsDarkTheme else R.style.AtwsLightTheme }
                    ?: super.getTheme()
        }
        return theme
    }

    fun getSubscriptionKey(): SubscriptionKey =
            subscriptionKey ?: run {
                // A counter of -1 means absent. With fragment arguments holding 5 the key uses 5.
                // With no such argument it falls back to the activity intent's extra, and with
                // neither it uses -1.
                val subscriptionCounterParam = arguments?.getInt("atws.intent.counter", -1) ?: -1
                val key = activity?.let {
                    // Falls back to the counter passed in the hosting activity's intent
                    val subscriptionCounter = if (subscriptionCounterParam == -1) it.intent.getIntExtra("atws.intent.counter", -1) else subscriptionCounterParam
                    // The hosting activity is cast to RequestCodeHost, so a host that does not
                    // implement it throws ClassCastException here.
                    SubscriptionKey(javaClass.name, (it as RequestCodeHost).getSubscriptionStatus(), subscriptionCounter)
                } ?: SubscriptionKey(javaClass.name)
                // The key is cached, so changes to the arguments or intent after the first call
                // are ignored.
                subscriptionKey = key
                key
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseFragmentLogic = BaseFragmentLogic(this, ActivityMask(this, logger()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is released after the superclass has finished its own destroy handling.
        baseFragmentLogic.releaseSubscription()
    }

    override fun onPause() {
        super.onPause()
        baseFragmentLogic.hideSilently()
    }

    override fun onResume() {
        super.onResume()
        baseFragmentLogic.showSilently()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving state also pauses the subscription, separately from the hideSilently call in
        // onPause.
        baseFragmentLogic.onPauseSubscription()
    }

    override fun onStop() {
        super.onStop()
        baseFragmentLogic.onStop()
    }

    override fun getHostFragment(): TwsBottomSheetDialogFragmentWithSubscription<T> = this

    override fun getHostActivity(): FragmentActivity = baseFragmentLogic.getSafeActivity()

    override fun onDialogResult(requestCode: Int, dialog: Dialog?, extras: Bundle?): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolving here guarantees that requireSubscription works from the moment the view
        // exists.
        getSubscription()
    }

    abstract fun createSubscription(subscriptionKey: SubscriptionKey): T
}
