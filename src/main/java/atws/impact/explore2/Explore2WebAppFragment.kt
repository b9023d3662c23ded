/*
 * Embeds the Explore2 REST web app and maps its "native_header" commands onto native toolbar
 * state. processCommand hands each such message to the subscription's Explore2ActionListener on
 * the UI thread. The listener's callbacks update three shared pieces of state: customTitle,
 * backActionCode and the set of pending toolbar actions. These in turn drive getTitle, the
 * back-press message and the nav icon. Explore2UrlLogic builds the start URL without requiring SSO
 * and with empty account parameters.
 */
package atws.impact.explore2

import common.StringUtils
import resources.ResourceStrings
import account.Account
import android.os.Bundle
import atws.activity.base.ToolbarUpdater
import atws.activity.main.RootContainerActivity
import atws.activity.melneno.BackPressMessage
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.WebDrivenHost
import atws.activity.melneno.WebDrivenSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.TwsToolbar
import atws.shared.web.WebAppContext
import webapp.WebAppEventListener
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject
import melneno.RestWebAppName
import melneno.WebAppType

class Explore2WebAppFragment : RestWebAppFragment<Explore2WebAppFragment.Explore2Subscription>(), RootContainerActivity.RootFragmentCallbacks {

    override fun isSearchEnabled() = false

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // Keeps this fragment instance, and with it the subscription's title and action state,
        // across configuration changes.
        retainInstance = true
    }

    fun hideTooltipOnDrawer(): Boolean = false

    fun scrollToTop() {
        // The web page itself handles the scrolling once it receives this command.
        subscription.sendCommand("scroll_to_top")
    }

    fun showsNavMenu(): Boolean = true

    override fun isNotificationVisible(): Boolean = false

    override fun isDebugBuild(): Boolean = false

    fun updateActivityTitle() {
        // A local copy lets the smart cast to ToolbarUpdater apply.
        val activity = activity
        if (activity is ToolbarUpdater) {
            activity.setTitle(getTitle())
        }
    }

    override fun getTitle(): String {
        // Until onTitleChanged delivers a title, a fixed resource string is shown.
        return subscription.customTitle ?: ResourceStrings.getString(2132084377)
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        x: WebAppContext?
    ): Explore2Subscription {
        return Explore2Subscription(key, x)
    }

    override fun getLoggerName() = "Explore2WebAppFragment"

    class Explore2Subscription(
        key: BaseSubscription.SubscriptionKey,
        x: WebAppContext?
    ) : RestWebAppSubscription(key, x) {

        /**
         * One listener per subscription, so pendingActions lives as long as the subscription.
         */
        val actionListener = Explore2ActionListener()

        /**
         * Set only by onTitleChanged, and only when the new title is non-null and different.
         */
        var customTitle: String? = null

        /**
         * Set by onNavIconAction. It decides both the back-press message and whether
         * updateNavDrawable re-applies a nav action.
         */
        var backActionCode: String? = null

        /**
         * The raw init data carries the WebAppContext that was passed to the subscription.
         */
        override fun createUrlLogic(): RestWebAppUrlLogic = Explore2UrlLogic(this, getRawInitData())

        override fun getBackPressMessage(): BackPressMessage? {
            val code = backActionCode
            // An empty or null code, or a null action message, falls back to the default
            // back-press handling.
            if (StringUtils.isNotEmpty(code)) {
                val backMessage = createActionMessage(code)
                if (backMessage != null) {
                    return BackPressMessage(backMessage.toString())
                }
            }
            return super.getBackPressMessage()
        }

        private fun updateNavDrawable() {
            // The stored code is applied before the drawable is recomputed, so the nav action
            // stays bound to the code the web app last sent.
            backActionCode?.let { applyNavAction(it) }
            // Home screen of the hosted web fragment gets the default icon, inner pages get "back"
            val navDrawable = callbacks()?.hostFragment?.let { host ->
                if (host is WebDrivenFragment<*>) {
                    if (host.isTopLevel()) TwsToolbar.defaultNavDrawable() else TwsToolbar.NavDefaultDrawable.BACK
                } else {
                    TwsToolbar.defaultNavDrawable()
                }
            } ?: TwsToolbar.defaultNavDrawable()
            setNavDrawable(navDrawable)
            // The toolbar is redrawn only after the new drawable is set.
            refreshToolbar()
        }

        override fun processCommand(rawMessage: JSONObject, type: String?): String? {
            // URL handling wins; every path returns null, so no reply is sent back to the web app.
            if (tryHandleUrl(type)) return null
            if (StringUtils.equalsIgnoreCase("native_header", type)) {
                // Parsing runs on the UI thread because the callbacks it triggers change toolbar
                // views.
                runOnUi { actionListener.parse(rawMessage) }
            }
            return null
        }

        override fun loggerName(): String = "Explore2WebappFragmentSubscription"

        inner class Explore2ActionListener : WebAppEventListener() {

            /**
             * Being a set, it tracks a code that is requested twice only once.
             */
            val pendingActions = CopyOnWriteArraySet<String>()

            override fun onActionRequested(actionCode: String, msg: String?, priority: String?) {
                // The toolbar button is added first, then its code is recorded, so a later flush
                // can remove it.
                addToolbarAction(msg, actionCode, priority)
                pendingActions.add(actionCode)
            }

            override fun onErrorAction() {
                // Error, done and complete all end the current action group the same way, by
                // clearing the toolbar buttons it added.
                flushPendingActions()
            }

            override fun onDoneAction() {
                flushPendingActions()
            }

            override fun onCompleteAction() {
                flushPendingActions()
            }

            override fun onTitleChanged(title: String?) {
                // Repeating the current title does nothing. For example, "A" then "A" updates the
                // activity once.
                title?.takeIf { it != customTitle }?.also {
                    customTitle = it
                    val hostFragment = callbacks()
                    // The activity title is pushed only when callbacks() is an
                    // Explore2WebAppFragment; otherwise only customTitle changes.
                    if (hostFragment is Explore2WebAppFragment) {
                        hostFragment.updateActivityTitle()
                    }
                }
            }

            fun flushPendingActions() {
                removeToolbarActions(pendingActions)
                // Clearing the set after removal stops the next flush from removing the same
                // actions again.
                pendingActions.clear()
            }

            override fun onNavIconAction(actionCode: String, message: String?, leftIconType: String?) {
                backActionCode = actionCode
                // A null or unknown icon type falls back to the back arrow.
                val drawable = WebDrivenSubscription.LeftIconType.getByCodeName(leftIconType)?.navDrawable()
                    ?: TwsToolbar.NavDefaultDrawable.BACK
                setNavDrawable(drawable)
                refreshToolbar()
            }

            override fun onCancelAction() {
                // Cancel and back both restore the nav icon from the host fragment's top-level
                // state.
                updateNavDrawable()
            }

            override fun onBackAction() {
                updateNavDrawable()
            }
        }

    }

    /**
     * Start-URL logic for the Explore2 web app. The account parameters are empty strings, so no
     * account id or alias is sent.
     */
    class Explore2UrlLogic(
        subscription: WebDrivenHost,
        x: WebAppContext?
    ) : RestWebAppInitLogic(subscription, RestWebAppName.EXPLORE2, x) {

        override fun requiresSso(): Boolean = false

        override fun accountIdParameter(account: Account): String = ""

        override fun accountAliasParameter(account: Account): String  = ""

        fun ignoresAccount(): Boolean = true

        fun reloadsOnAccountChange(): Boolean = false

    }

}
