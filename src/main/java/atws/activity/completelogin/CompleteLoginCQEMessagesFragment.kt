/*
 * Adds analytics and close control to the web view that shows CQE login messages. The
 * prevent-close feature flag is read once in onCreateGuarded2 into closeEnabled. The navigation
 * icon and back action both branch on it: when the flag is false they log a screen view and use
 * the default behavior, otherwise they return NONE. An open action is logged once per fresh
 * creation.
 */
package atws.activity.completelogin

import android.os.Bundle
import atws.activity.base.ActionBarConfig
import atws.activity.base.ActivityCallbacks
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.TwsToolbar
import atws.shared.web.WebAppContext
import control.TelemetryUtils
import org.json.JSONObject
import utils.Analytics
import utils.FeaturesHelper
import utils.OptionalValue

class CompleteLoginCQEMessagesFragment : Gen2WebViewFragment(), ActivityCallbacks {
    companion object {
        private const val messagesTitle = "CQE Login messages"
        val defaultConfig = ActionBarConfig.NONE
    }

    override fun getLogTag(): String = "CompleteLoginCQEMessagesFragment"

    /**
     * Value of the prevent-close feature flag: when false this screen can be closed
     */
    private var closeEnabled: Boolean? = null

    /**
     * Logs that the login messages screen was shown
     */
    fun logScreenView() {
        Analytics.getInstance().sendEvent(
            TelemetryUtils.createInterruptMessage("cqe_login_messages"),
            messagesTitle
        )
    }

    /**
     * Logs the 'open' action of the login messages screen
     */
    fun logOpenAction() {
        val item = JSONObject()
            .put("a", "open")
            .put("c", "cqe_login_messages")
        // The feature tag is attached only when prevent-close is on; closeEnabled is set just
        // before this method is called from onCreateGuarded2.
        if (closeEnabled == true) {
            item.put("f", FeaturesHelper.AbFeature.PREVENT_LOGIN_MESSAGES_CLOSE.tag())
        }
        Analytics.getInstance().sendEvent(
            item,
            messagesTitle
        )
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // Until this runs, closeEnabled is null, and both "== true" and "== false" checks fail, so
        // the getters below take their NONE/default branch.
        closeEnabled = FeaturesHelper.getInstance().isPreventLoginMessagesCloseEnabled()
        // send only single action
        if (savedInstanceState == null) logOpenAction()
    }

    override fun getNavDrawable(toolbar: TwsToolbar): TwsToolbar.NavDefaultDrawable {
        // only log view if user is able to dismiss this screen
        return if (closeEnabled == false) {
            // A screen view is logged on every call, not once per screen.
            logScreenView()
            return super<ActivityCallbacks>.getNavDrawable(toolbar)
        } else TwsToolbar.NavDefaultDrawable.NONE
    }

    /**
     * Makes the same choice as getBackButtonAction, wrapped in an OptionalValue.
     */
    fun getBackButtonActionOptional(): OptionalValue {
        return if (closeEnabled == false) {
            logScreenView()
            OptionalValue.of(super.getBackButtonAction())
        } else OptionalValue.of(defaultConfig)
    }

    override fun getBackButtonAction(): ActionBarConfig =
        if (closeEnabled == false) {
            logScreenView()
            super.getBackButtonAction()
        } else defaultConfig

    /**
     * Passes the web app context straight into a new Gen2WebViewSubscription with the given key.
     */
    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, data: WebAppContext?): Gen2WebViewSubscription =
        Gen2WebViewSubscription(subscriptionKey, data)
}
