/*
 * A web-app subscription for the sign-up page. Its URL logic is standalone and its messages are
 * handled locally. The "open_signup" action starts SignUpActivity from the current activity.
 */
package app.promo

import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.impact.welcome.signup.SignUpActivity
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import atws.shared.web.WebAppContext
import org.json.JSONObject

class SignUpWebSubscription(key: SubscriptionKey, webAppContext: WebAppContext?) : RestWebAppSubscription(key, webAppContext) {
    override fun createUrlLogic(): RestWebAppUrlLogic {
        return object : RestWebAppUrlLogic(getRawInitData(), this) {
            override fun isStandalone(): Boolean = true
        }
    }

    override fun shouldHandleLocally(): Boolean {
        return true
    }

    /**
     * "open_signup" returns null whether or not an activity is attached, and with no activity
     * nothing starts. All other actions go to the parent handler.
     */
    override fun handleAction(rawMessage: JSONObject, action: String?): String? {
        return when (action) {
            "open_signup" -> {
                activity()?.run { SignUpActivity.start(this) }
                return null
            }
            else -> super.handleAction(rawMessage, action)
        }
    }

}
