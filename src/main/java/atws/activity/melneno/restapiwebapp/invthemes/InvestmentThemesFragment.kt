package atws.activity.melneno.restapiwebapp.invthemes

import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.RestWebAppName
import melneno.WebAppType

/**
 * Investment themes: the page the caller's SSO URL names (signed in), else the INVESTMENT_THEMES web app; the
 * images of the themes come from the caller's image host.
 */
class InvestmentThemesFragment : RestWebAppFragment<InvestmentThemesFragment.ThemesSubscription>() {
    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?) = ThemesSubscription(key, initData)

    class ThemesSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?) : RestWebAppSubscription(key, initData) {
        override fun createUrlLogic(): RestWebAppUrlLogic {
            val context = initData
            context.ssoUrl?.let { context.setUrl(it) }
            context.imageBaseUrl?.let { context.addParam("imageBase", it) }
            return if (context.url != null) RestWebAppUrlLogic(context, this) else RestWebAppInitLogic(this, RestWebAppName.INVESTMENT_THEMES, context)
        }
    }
}
