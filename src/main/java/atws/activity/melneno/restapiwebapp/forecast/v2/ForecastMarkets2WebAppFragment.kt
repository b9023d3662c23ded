/*
 * Runs the second forecast markets web page in a fragment whose subscription holds the page state:
 * the title, the pending nav action code and a stale flag. Local broadcasts about the recent
 * markets or contracts lists set the flag, and the next fragment attach reloads the page once if
 * it is ready. Page messages arrive in handleAction, and native_header messages are posted to the
 * UI thread for Callbacks, which update the title, nav icon and toolbar actions. When the init
 * data has no URL, the fragment hides navigation and the back button.
 */
package atws.activity.melneno.restapiwebapp.forecast.v2

import account.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.base.ActionBarConfig
import atws.activity.base.ActivityCallbacks
import atws.activity.base.ToolbarUpdater
import atws.activity.melneno.BackPressMessage
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.WebDrivenSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.activity.melneno.restapiwebapp.forecast.v1.ForecastMarketsWebAppFragment
import atws.app.TwsApp
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.TwsToolbar
import atws.shared.web.WebAppContext
import org.json.JSONObject
import resources.ResourceStrings
import common.StringUtils
import webapp.WebAppEventListener
import melneno.RestWebAppName
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

class ForecastMarkets2WebAppFragment : ForecastMarketsWebAppFragment<ForecastMarkets2WebAppFragment.ForecastMarkets2WebAppSubscription>() {
    /**
     * Falls back to a resource string until the page has reported a title through
     * Callbacks.onTitleChanged.
     */
    override fun getTitle(): String = subscription.title ?: ResourceStrings.getString(2132083763)

    fun isHeaderVisible() = false

    /**
     * Replaces the parent's ready handling with a no-op.
     */
    override fun onSubscriptionReady() = Unit

    /**
     * Has an effect only when the hosting activity implements ToolbarUpdater; otherwise the call
     * does nothing.
     */
    fun updateActivityTitle() {
        val activity = activity
        if (activity is ToolbarUpdater) {
            activity.setTitle(title)
        }
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?): ForecastMarkets2WebAppSubscription =
            ForecastMarkets2WebAppSubscription(key, initData)

    override fun getFragmentName() = "ForecastMarkets2WebAppFragment"

    class ForecastMarkets2WebAppSubscription(key: BaseSubscription.SubscriptionKey, ctx: WebAppContext?) :
            RestWebAppSubscription(key, ctx) {
        /**
         * This single listener receives every native_header message that handleAction forwards.
         */
        val callbacks = Callbacks()

        // the page's title is the subscription's (getTitle/setTitle)
        var recentlyChanged = AtomicBoolean(false)
        /**
         * Set by onNavIconAction; while it is non-empty, back press sends that action's message to
         * the page instead of the default message.
         */
        var actionCode: String? = null

        private val ecRecentChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                recentlyChanged.set(true)
            }
        }

        /**
         * Registration runs both in init and on every attach, so this flag stops the receiver from
         * being added twice.
         */
        private var receiverRegistered = false

        private fun registerRecentReceiver() {
            if (receiverRegistered) return
            // A single receiver listens for both recent-list actions.
            LocalBroadcastManager.getInstance(TwsApp.instance()).registerReceiver(ecRecentChangedReceiver,
                    IntentFilter().apply {
                        addAction("ecRecentMarketsListUpdated")
                        addAction("ecRecentContractsListUpdated")
                    })
            receiverRegistered = true
        }

        /**
         * Registered when the subscription is created and on each fragment attach, and unregistered
         * in onFragmentDetached.
         * Either broadcast only marks the page stale; the reload waits for the next fragment
         * attach.
         */
        init {
            registerRecentReceiver()
        }

        override fun onResume() {
            // Applies the pending nav action and icon before the superclass resume runs.
            updateNavIcon()
            super.onResume()
        }

        override fun createUrlLogic(): RestWebAppUrlLogic =
                object : RestWebAppInitLogic(this, RestWebAppName.FORECAST_MARKETS_2, rawInitData) {
                    override fun addLocaleParameter(): Boolean = false
                    override fun addSessionParameter() = false
                    fun showAccountSelector(): Boolean = false
                    override fun addThemeParameter(): Boolean = false
                    override fun addPaperParameter(): Boolean = false
                    override fun addAccountParameter(): Boolean = false
                    override fun accountIdParameter(account: Account) = ""
                    override fun accountAliasParameter(account: Account) = ""
                    override fun addDebugParameter() = false
                    override fun addDeviceParameter() = false
                    override fun isStandaloneApp() = true
                }

        override fun onFragmentAttached(fragment: ActivityCallbacks) {
            // Needed after a detach, which unregistered the receiver; right after init the flag
            // makes this call a no-op.
            registerRecentReceiver()
            super.onFragmentAttached(fragment)

            // Reload once if the recent lists changed in the meantime
            if (isWebAppReady() && recentlyChanged.getAndSet(false)) {
                reload()
            }
        }

        override fun getBackPressMessage(): BackPressMessage? {
            // For example, a code with a non-null action message yields a BackPressMessage of that
            // JSON, while an empty code or a null message falls back to the superclass.
            return if (StringUtils.isNotEmpty(actionCode)) {
                val json = createActionMessage(actionCode)
                if (json != null) {
                    BackPressMessage(json.toString())
                } else super.getBackPressMessage()
            } else super.getBackPressMessage()
        }

        // True when the init data carries no URL
        fun isUrlMissing(): Boolean {
            // A null rawInitData also counts as missing, because the safe call passes null into
            // isNullOrEmpty.
            return rawInitData?.url().let {
                when {
                    it.isNullOrEmpty() -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }

        /**
         * Reapplies any pending action, sets the drawable chosen for the top destination, then
         * refreshes the toolbar so the changes show.
         */
        private fun updateNavIcon() {
            actionCode?.let { applyNavAction(it) }
            findDrawable(callbacks())?.let { setNavDrawable(it) } ?: run {
                setNavDrawable(TwsToolbar.defaultNavDrawable())
            }

            refreshToolbar()
        }

        /**
         * Returns BACK only for a WebDrivenFragment host that is not top level; a null callback, a
         * null host or any other fragment type gets the default drawable.
         */
        private fun findDrawable(callbacks: ActivityCallbacks?): TwsToolbar.NavDefaultDrawable? {
            callbacks?.hostFragment?.let { fragment ->
                return when (fragment) {
                    is WebDrivenFragment<*> -> {
                        if (fragment.isTopLevel()) TwsToolbar.defaultNavDrawable() else TwsToolbar.NavDefaultDrawable.BACK
                    }
                    else -> {
                        TwsToolbar.defaultNavDrawable()
                    }
                }
            } ?: run {
                return TwsToolbar.defaultNavDrawable()
            }
        }

        override fun handleAction(rawMessage: JSONObject, type: String?): String? {
            // Common actions end handling here, and every path returns null.
            if (processCommonAction(type)) {
                return null
            }

            when {
                // Message types other than native_header are ignored.
                StringUtils.areEqual("native_header", type) -> {
                    // Parsing is posted to the UI thread, where the resulting callbacks change the
                    // title, nav icon and toolbar actions.
                    postToUi {
                        callbacks.parse(rawMessage)
                    }
                }
            }
            return null
        }

        override fun onFragmentDetached(fragment: ActivityCallbacks?) {
            LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(ecRecentChangedReceiver)
            // Clearing the flag lets the next attach register the receiver again.
            receiverRegistered = false
            super.onFragmentDetached(fragment)
        }

        override fun loggerName() =
                "ForecastMarkets2WebAppSubscription"

        inner class Callbacks : WebAppEventListener() {
            /**
             * Holds the codes of toolbar actions added by onActionRequested, so flushActions
             * removes exactly those; a repeated code is stored once.
             */
            val actionCodes = CopyOnWriteArraySet<String>()

            override fun onTitleChanged(title: String?) {
                // Stores the title that getTitle reads, then refreshes the activity title only
                // when the top destination is this fragment type.
                this@ForecastMarkets2WebAppSubscription.title = title
                val topDestination = callbacks()

                if (topDestination is ForecastMarkets2WebAppFragment) {
                    topDestination.updateActivityTitle()
                }
            }

            /**
             * Cancel and back restore the nav icon from the pending action code, while done,
             * complete and error remove the added toolbar actions instead.
             */
            override fun onCancelAction() {
                updateNavIcon()
            }

            override fun onDoneAction() {
                flushActions()
            }

            override fun onCompleteAction() {
                flushActions()
            }

            override fun onErrorAction() {
                flushActions()
            }

            override fun onBackAction() {
                updateNavIcon()
            }

            override fun onNavIconAction(actionCode: String, data: String?, iconCode: String?) {
                this@ForecastMarkets2WebAppSubscription.actionCode = actionCode
                // A null or unknown icon code falls back to the back arrow.
                setNavDrawable(
                        (WebDrivenSubscription.LeftIconType.getByCodeName(iconCode)?.navDrawable()
                                ?: TwsToolbar.NavDefaultDrawable.BACK))
                refreshToolbar()
            }

            override fun onActionRequested(actionCode: String, data: String?, iconCode: String?) {
                sendAction(actionCode, data, iconCode)
            }

            fun flushActions() {
                // The toolbar actions are removed before the set is cleared, so the toolbar and
                // the set stay in step.
                removeToolbarActions(actionCodes)
                actionCodes.clear()
            }

            private fun sendAction(actionCode: String, data: String?, iconCode: String?) {
                addToolbarAction(data, actionCode, iconCode)
                actionCodes.add(actionCode)
            }
        }
    }

    /**
     * A missing URL hides navigation whatever the superclass decides.
     */
    override fun isNavigationHidden() = subscription.isUrlMissing() || super.isNavigationHidden()

    override fun getBackButtonAction(): ActionBarConfig = when {
        // A missing URL hides the back button; otherwise the superclass decides.
        subscription.isUrlMissing() -> ActionBarConfig.HIDDEN
        else -> super.getBackButtonAction()
    }
}
