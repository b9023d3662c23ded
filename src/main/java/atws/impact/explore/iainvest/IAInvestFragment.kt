/*
 * Hosts a REST-type web app in a fragment with a plain WebAppSubscription, and pairs an
 * always-enabled native back with the NATIVE_BACK action bar config.
 */
package atws.impact.explore.iainvest

import atws.activity.base.ActionBarConfig
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import app.webapp.WebAppSubscription
import melneno.WebAppType

class IAInvestFragment : RestWebAppFragment<WebAppSubscription>() {

    override fun getWebAppType(): WebAppType = WebAppType.RestApi

    /**
     * Always true, which matches the NATIVE_BACK action bar config returned by getActionBarConfig.
     */
    fun isNativeBackEnabled(): Boolean = true

    /**
     * Each call builds a new WebAppSubscription from the given key and optional web app context.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        x: WebAppContext?
    ): WebAppSubscription {
        return WebAppSubscription(key, x)
    }

    override fun getLoggerName(): String = "IAInvestFragment"


    fun getActionBarConfig() = ActionBarConfig.NATIVE_BACK

}
