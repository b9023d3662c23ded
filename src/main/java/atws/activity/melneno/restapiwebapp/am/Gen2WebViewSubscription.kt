/*
 * Handles actions sent from a web page, such as opening login, email-verification login, paper
 * trading, home or sign-up, and chooses the URL logic for the page. When the init data carries SSO
 * link parameters, subscribing is deferred: onSubscribeImpl fetches a link from SsoServer, the
 * callback stores that URL in initData on the UI thread, and only then does the base subscribe
 * run. If auto-reconnect is on and the connection is down, the fetch waits for a local
 * connection-restored broadcast, and onUnsubscribeImpl removes any receiver still waiting.
 * CqeUrlLogic is used when the SSO type is CQE.
 */
package atws.activity.melneno.restapiwebapp.am

import app.attrs.AppContext
import app.navigation.ServiceLocator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.base.BaseActivity
import atws.activity.base.CollapseController
import atws.activity.main.RootContainerActivity
import atws.activity.melneno.WebDrivenActivity
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.WebDrivenHost
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.activity.melneno.restapiwebapp.SsoRestWebAppUrlLogic
import atws.app.TwsApp
import atws.impact.welcome.ImpactWelcomeActivity
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import atws.shared.activity.base.NavLaunchCallback
import atws.shared.app.AppStartupParamsMgr
import atws.shared.app.BaseClient
import atws.shared.app.BaseTwsPlatform
import atws.shared.app.LogoutHandler
import atws.shared.persistent.PersistentSettings
import atws.shared.web.WebAppContext
import control.FeatureFlags
import control.LogoutOrigin
import control.LogoutReason
import control.ControlRegistry
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder
import ssoserver.SsoServer
import utils.AppSession
import utils.BaseUrlBuilder

open class Gen2WebViewSubscription(key: SubscriptionKey, webAppContext: WebAppContext?) : RestWebAppSubscription(key, webAppContext) {

    /**
     * Starts true and is cleared only by openEmailVerificationLogin; callers read it through
     * isStartupPending.
     */
    private var startupPending = true

    /**
     * Non-null only while a fetch is waiting for the connection to come back, so onUnsubscribeImpl
     * can unregister it.
     */
    private var connectionRestoredReceiver: BroadcastReceiver? = null

    /** The screen the page shows over as a dialog; null: the page is a screen of its own. */
    var dialogOwner: Activity? = null

    /**
     * Read once from initData at construction; a non-null value puts readiness, subscribing,
     * native login and fetchSsoLink into SSO link mode.
     */
    val ssoParams = initData?.ssoLinkParams()

    @Throws(JSONException::class)
    override fun handleAction(message: JSONObject, action: String?): String? {
        // When tryHandleUrl takes the action, nothing else is dispatched and null is returned.
        if (tryHandleUrl(action)) {
            return null
        }
        // Each listed action returns null to the page; unlisted actions fall through to the base
        // handler.
        when (action) {
            "open_login_email_verify" -> return openEmailVerificationLogin(message)
            "open_paper" -> return openPaperTrading()
            "open_login" -> return openLoginScreen()
            "open_home" -> return openHome()
            "open_signup" -> {
                openSignUp()
                return null
            }
        }
        return super.handleAction(message, action)
    }

    override fun getTypeName(): String = "Gen2WebViewSubscription"

    /**
     * The base check must pass first; then SSO link mode needs a host and the feature flag, and
     * other modes need an active app session.
     */
    override fun isSubscriptionReady(): Boolean {
        if (!super.isSubscriptionReady()) return false
        return if (ssoParams != null) {
            host() != null && FeatureFlags.isEnabled()
        } else AppSession.getInstance().isActive()
    }

    /**
     * Selects the URL logic based on the SSO type of the init data.
     */
    override fun createUrlLogic(): RestWebAppUrlLogic {
        // Only the CQE SSO type gets CqeUrlLogic; any other type, including null init data, gets
        // SsoRestWebAppUrlLogic.
        return when (initData?.ssoType()) {
            RestWebAppSsoParamsMgr.SSOTypeForWebApps.CQE -> {
                // The non-null assertion holds here because a CQE type could only come from a
                // non-null initData.
                CqeUrlLogic(initData!!, this)
            }

            else -> {
                SsoRestWebAppUrlLogic(initData, this)
            }
        }
    }

    /**
     * If it's a SSO link mode - we don't subscribe here, but only fetch the link from SSO Link server and after that perform the [super.onSubscribeImpl].
     */
    override fun onSubscribeImpl() {
        if (ssoParams != null) {
            val hostActivity: Activity? = host()?.getHostActivity()
            if (hostActivity != null) {
                // When auto-reconnect is on but the connection is down, fetching now could fail,
                // so the fetch waits for the restore broadcast.
                if (ControlRegistry.getInstance().isAutoReconnect() && !ControlRegistry.getInstance().isConnected()) {
                    // fetch the link once the connection is restored
                    val lbRegistry = LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext)
                    val receiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            // Unregistering inside onReceive makes the receiver fire once; the
                            // host activity is looked up again because it may have gone while
                            // waiting.
                            lbRegistry.unregisterReceiver(this)
                            connectionRestoredReceiver = null
                            host()?.getHostActivity()?.let { fetchSsoLink(it) }
                        }
                    }
                    connectionRestoredReceiver = receiver
                    lbRegistry.registerReceiver(receiver, IntentFilter("atws.ISERVER_CONNECTION_RESTORED_WEBVIEW_ACTION"))
                } else {
                    fetchSsoLink(hostActivity)
                }
            } else {
                // With no host activity, no link is fetched and the base subscribe does not run.
                logger().err(".onSubscribeImpl SSO Link mode. No UI present")
            }
        } else {
            super.onSubscribeImpl()
        }
    }

    override fun onUnsubscribeImpl() {
        // Removes a receiver still waiting for reconnection so a late broadcast cannot start a
        // fetch after unsubscribing.
        connectionRestoredReceiver?.let { LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).unregisterReceiver(it) }
        connectionRestoredReceiver = null
        super.onUnsubscribeImpl()
    }

    private fun onSsoLinkReceived(url: WebAppContext?) {
        // A null URL is only logged, so the subscription stays unsubscribed.
        if (url != null) {
            // The URL is applied and the base subscribe runs on the UI thread, whatever thread the
            // callback came on.
            runInUiThread {
                applySsoLinkAndSubscribe(url)
            }
        } else {
            logger().err(".getSSOLinkAndLoad error occurred. URL was not got")
        }
    }

    private fun applySsoLinkAndSubscribe(url: WebAppContext) {
        // The URL is set before the base subscribe so that the fetched link is the one it uses.
        initData?.setUrl(url.getUrl())
        super.onSubscribeImpl()
    }

    fun fetchSsoLink(context: Context) {
        // Outside SSO link mode this does nothing.
        if (ssoParams != null) {
            SsoServer.fetchLink(context, ssoParams) { url: WebAppContext? -> onSsoLinkReceived(url) }
        }
    }

    override fun handleError(code: Int, message: String?): Boolean {
        when (code) {
            // Codes 100 and 200 are logged and return false, without going to the base handler.
            100, 200 -> {
                logger().log(".errorHandle. Message is ignored: $message")
                return false
            }

            else -> {
                return super.handleError(code, message)
            }
        }
    }

    fun isNativeLoginAllowed(): Boolean {
        // Always false in SSO link mode, whatever the session state.
        return if (ssoParams != null) {
            false
        } else AppSession.getInstance().isActive()
    }

    fun openLoginScreen(): String? {
        // Clears the paper-trading setting before logging out with the LOGIN reason.
        PersistentSettings.instance.setPaperTrading(false)
        LogoutHandler.logout(LogoutReason.LOGIN, true, LogoutOrigin.WEB_APP)
        return null
    }

    fun openEmailVerificationLogin(message: JSONObject): String? {
        // Cleared before the mode check, so it is false even when the email-verification branch
        // does not run.
        startupPending = false
        PersistentSettings.instance.setPaperTrading(false)
        val startupMode = AppStartupParamsMgr.startupMode()
        // Acts only in email-verification startup mode with a WebDrivenActivity host: it finishes
        // the web app, then logs out with that mode's logout state.
        if (startupMode === AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) {
            val activity: Activity? = host()?.getHostActivity()
            if (activity is WebDrivenActivity) {
                activity.finishWebApp()
                LogoutHandler.logout(startupMode.logoutState(), true, LogoutOrigin.WEB_APP)
            }
        } else {
            logger().err(".openLiveTradingLoginScreen failed. Client is not Email verification mode")
        }
        return null
    }

    fun openHome(): String? {
        // A missing host or a fragment that is not a WebDrivenFragment counts as not in the root
        // container, so the root container is opened.
        if ((host()?.getHostFragment() as? WebDrivenFragment<*>)?.isInRootContainer() != true) {
            val activity: Activity? = host()?.getHostActivity()
            activity?.runOnUiThread {
                openRootContainer(activity)
            }
        }
        return null
    }

    fun openPaperTrading(): String? {
        PersistentSettings.instance.setPaperTrading(true)
        // In email-verification mode the paper flag is set and the web activity goes back;
        // otherwise the login flow starts only if the session is not already paper.
        if (AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            host()?.getHostActivity()?.apply {
                if (this is WebDrivenActivity) {
                    onBackPressed()
                }
            }
        } else {
            val rightContext = ControlRegistry.getInstance().sessionTracker.isPaper()
            if (!rightContext) {
                host()?.getHostActivity()?.runOnUiThread {
                    startLoginFlow()
                }
            } else {
                logger().log("openPaperTradingLoginScreen client is already in paper trading mode")
            }
        }
        return null
    }

    fun openSignUp() {
        logger().debug("openSignUp", true)
        // Logs out with the SIGN_UP reason first; the sign-up page is posted so that it opens
        // after this call returns.
        LogoutHandler.logout(LogoutReason.SIGN_UP, false, LogoutOrigin.WEB_APP)
        BaseTwsPlatform.post {
            openSignUpPage(this)
        }
    }

    fun isStartupPending(): Boolean {
        return startupPending
    }

    /**
     * Used while collapsing to the welcome screen: the target is the welcome activity class from
     * ServiceLocator, and ImpactWelcomeActivity starts only once the collapse reports done.
     */
    private class WelcomeActivityCallback : NavLaunchCallback {
        override fun isTarget(topActivity: Activity): Boolean {
            return topActivity.javaClass == ServiceLocator.getInstance().welcomeActivityClass()
        }

        override fun onCollapsed(topActivity: Activity, done: Boolean) {
            if (done) {
                ImpactWelcomeActivity.launcher.start(topActivity, true)
            }
        }
    }

    /**
     * URL logic for CQE login: it requires SSO, turns off dark mode, theme, account id, user name,
     * locale, device info, version and session keeping, and marks the page as a full-screen login
     * page.
     */
    class CqeUrlLogic(initData: WebAppContext, webappSubscription: WebDrivenHost) : RestWebAppUrlLogic(initData, webappSubscription) {

        override fun getLogicName(): String = "CQEUrlLogic"

        override fun supportsDarkMode(): Boolean {
            return false
        }

        fun isLoginPage(): Boolean {
            return true
        }

        fun isFullScreen(): Boolean {
            return true
        }

        override fun addsTheme(): Boolean {
            return false
        }

        override fun addsAccountId(): Boolean {
            return false
        }

        override fun requiresSso(): Boolean {
            return true
        }

        fun usesSsoLink(): Boolean {
            return true
        }

        override fun addsUserName(): Boolean {
            return false
        }

        override fun addsLocale(): Boolean {
            return false
        }

        override fun keepsSession(): Boolean {
            return false
        }

        override fun addsDeviceInfo(): Boolean {
            return false
        }

        override fun addsVersion(): Boolean {
            return false
        }

        override fun ssoType(): RestWebAppSsoParamsMgr.SSOTypeForWebApps {
            return RestWebAppSsoParamsMgr.SSOTypeForWebApps.CQE
        }

        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun buildUrl(ssoParams: SsoParamsHolder): StringBuilder {
            // The base URL is built from the SSO parameters, then SERVICE=CQE.LOGIN is appended to
            // it.
            val strBuilder = super.buildUrl(ssoParams)
            BaseUrlBuilder.appendParam(strBuilder, "SERVICE", "CQE.LOGIN")
            return strBuilder
        }
    }

    companion object {
        fun startLoginFlow() {
            // Calls startLogin with true, true and null.
            AppContext.getInstance().startLogin(true, true, null)
        }

        fun openSignUpPage(subscription: Gen2WebViewSubscription) {
            (subscription.activity() as BaseActivity?)?.also {
                // Collapses the task down to the welcome activity; when there is no activity,
                // nothing happens.
                CollapseController.getInstance().collapseToActivityWithDone(it, ServiceLocator.getInstance().welcomeActivityClass(), WelcomeActivityCallback())
            }
        }

        fun openRootContainer(activity: Activity) {
            // The current screen is closed first, through finishWebApp when it is a
            // WebDrivenActivity, and then the root container is started from it.
            if (activity is WebDrivenActivity) {
                activity.finishWebApp()
            } else {
                activity.finish()
            }
            Intent(activity, RootContainerActivity::class.java).apply {
                // Passes the root fragment class from ServiceLocator and sets the open_in_root
                // flag.
                putExtra("atws.root.fragment", ServiceLocator.getInstance().rootFragmentClass())
                putExtra("open_in_root", true)
            }.also {
                activity.startActivity(it)
            }
        }
    }
}
