/*
 * Hosts the options chain web app for one contract in the contract details carousel. Section logic
 * is created in onAttach, binds the view, and is released in onDestroy. Its refresh receiver is
 * unregistered when the root view is cleared. The nested subscription registers itself with the
 * parent activity on construction and is ready only when the legacy option chain setting is off.
 * Closing from the web app sets a maximized flag, and the next isTabsEditable call consumes it.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.base.BaseActivity
import atws.activity.combo.webapp.WebAppComboFragment
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetailsViewModel
import atws.app.TwsApp
import atws.shared.activity.base.BaseSubscription
import atws.shared.options.OptionsUtils
import atws.shared.persistent.PersistentSettings
import subscriptions.ContractDetailsSubscriptionBase

class ContractDetails4OptionsSectionFragment : WebAppComboFragment<ContractDetails4OptionsSectionFragment.OptionsSectionSubscription>(), ContractDetails4FragmentHost {

    var fragLogic: ContractDetails4SectionFragLogic? = null

    override fun getLayoutId() = R.layout.cd_options

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        val subscription = getOrCreateSubscription2()
        // Resubscribes only on a fresh creation, not when restoring from saved state.
        if (savedInstanceState == null && subscription.isSubscribed()) {
            subscription.resubscribe(false)
        }
    }

    override fun clearRootView() {
        fragLogic?.unregisterRefreshReceiver()
        super.clearRootView()
    }

    override fun isRefreshBlocked() = true

    override fun getPageFactory() = sectionLogic.parentActivity

    override fun getFragmentSubscription(): ContractDetailsViewModel? { return sectionLogic.mainModel }

    override fun onViewCreatedGuarded(v: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(v, savedInstanceState)
        fragLogic?.bindView(v)
    }

    override fun getFragmentName() = "ContractDetails4OptionsSectionFragment"

    override fun onLayoutReady() {
        // Once layout is ready, an already active subscription is resubscribed. Without a
        // subscription this does nothing.
        subscription4?.let { sub ->
            if (sub.isSubscribed()) {
                sub.resubscribe(false)
            }
        }
    }

    override fun createSubscriptionWithArguments(subscriptionKey: BaseSubscription.SubscriptionKey, args: Bundle) =
            OptionsSectionSubscription(subscriptionKey, sectionLogic, getStartParams(args))

    override fun onAttach(context: Context) {
        fragLogic = ContractDetails4SectionFragLogic(arguments, this)
        super.onAttach(context)
    }

    override fun onDestroy() {
        fragLogic?.onDestroy()
        // The logic is cleared after onDestroy, so a later getSectionLogic call throws.
        fragLogic = null
        super.onDestroy()
    }

    override fun isTabsEditable(): Boolean {
        // The flag is one-shot: the first call after a close request returns false and resets it.
        // Later calls fall back to the host's default.
        if (subscription4?.isMaximized == true) {
            subscription4?.isMaximized = false
            return false
        }
        return super<ContractDetails4FragmentHost>.isTabsEditable()
    }

    /**
     * The disclaimer is never shown while legacy option chains are enabled.
     */
    override fun shouldShowDisclaimer() = !PersistentSettings.instance.isShowLegacyOptionChains() && super.shouldShowDisclaimer()

    override fun getSectionLogic(): ContractDetails4SectionFragLogic {
        return fragLogic ?: throw IllegalStateException("Fragment logic was not initialized")
    }

    override fun createSubscriptionKey2(className: String, subKey: BaseSubscription.SubscriptionKey?, requestCode: Int): BaseSubscription.SubscriptionKey {
        // The conid is appended to the class name, so each contract gets its own key. For example,
        // class name "Foo" with conid 123 gives "Foo_123".
        return super.createSubscriptionKey2(className + "_" + sectionLogic.conid, subKey,
                requestCode)
    }

    class OptionsSectionSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        webappData: OptionsUtils.WebappStartParams
    ) : ContractDetailsSubscriptionBase(key, webappData) {

        var isMaximized = false

        /**
         * Registers with the parent activity at this section's carousel index. With no parent
         * activity it only logs an error and stays unregistered.
         */
        init {
            val host = fragLogic.parentActivity
            if (host != null) {
                host.addSubscription(this, fragLogic.carouselIndex)
            } else {
                logger().err(".constructor can't register subscription. CD subscription manager was not found")
            }
        }

        override fun isReadyToSubscribe() = !PersistentSettings.instance.isShowLegacyOptionChains() && super.isReadyToSubscribe()

        override fun onMaximizeRequested(): String? {
            // Asks listeners via an app-wide local broadcast to enlarge the content area, and
            // returns null.
            LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).sendBroadcast(Intent("MAXIMIZE_SPACE_FOR_CONTENT"))
            return null
        }

        override fun isOpeningContextTracked() = false

        override fun onCloseRequested(activity: BaseActivity) {
            // The flag is set before going back, so the isTabsEditable check that follows sees it.
            isMaximized = true
            activity.onBackPressed()
        }

        override fun loggerName() = "OptionSectionRestWebappSubscription"
    }

}
