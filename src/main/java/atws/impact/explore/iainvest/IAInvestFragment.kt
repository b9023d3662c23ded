package atws.impact.explore.iainvest

import atws.activity.base.ActionBarConfig
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import invest.InvestSubscription
import melneno.WebAppType

/**
 * Hosts the invest web app over the plain RestApi type, with back handled natively.
 */
class IAInvestFragment : RestWebAppFragment<InvestSubscription>() {

    override fun getWebAppType(): WebAppType = WebAppType.RestApi

    override fun isNativeBackEnabled(): Boolean = true

    /**
     * Each call builds a new InvestSubscription from the given key and optional web app context.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        x: WebAppContext?
    ): InvestSubscription {
        return InvestSubscription(key, x)
    }

    override fun getLoggerName(): String = "IAInvestFragment"


    override fun getActionBarConfig() = ActionBarConfig.NATIVE_BACK

}
