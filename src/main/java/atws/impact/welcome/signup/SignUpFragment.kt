/*
 * Shows the sign-up page as a REST JSI web app whose back action steps through web history, and
 * closes its subscription once there is no history left to go back to.
 */
package atws.impact.welcome.signup

import webapp.WebAppController
import android.view.View
import android.webkit.WebView
import atws.activity.base.ActionBarConfig
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.WebAppType

class SignUpFragment : RestWebAppFragment<WebAppController>() {

    override fun loggerName() = "SignUpFragment"
    override fun getWebAppType() = WebAppType.RestApi_JSI
    override fun getBackButtonAction() = ActionBarConfig.HISTORY_BACK
    /**
     * Returns null when a history step was taken and true otherwise, so the menu action is handled
     * differently once history is exhausted.
     */
    override fun onNavMenuClick(v: View?) = if (goBackInHistory(webView)) null else true

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initialContext: WebAppContext?) = WebAppController(key, initialContext)

    override fun goBackInHistory(webView: WebView?): Boolean {
        val historyBack = super.goBackInHistory(webView)
        // When no earlier page exists, the subscription is closed here, so the web app is shut
        // down even before the host reacts to the false result.
        if (!historyBack) {
            subscription?.close()
        }
        return historyBack
    }
}
