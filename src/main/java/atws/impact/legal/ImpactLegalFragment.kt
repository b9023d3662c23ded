/*
 * Shows legal content as a REST web app with single sign-on, backed by a LegalWebApp subscription.
 * Back handling inside the web page is off, while native back navigation is on.
 */
package atws.impact.legal

import atws.activity.base.ActionBarConfig
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import legal.LegalWebApp
import melneno.WebAppType

class ImpactLegalFragment : RestWebAppFragment<LegalWebApp>() {

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    fun getBackNavigationType() = ActionBarConfig.NATIVE_BACK

    override fun getScreenName() = "ImpactLegalFragment"

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?) =
        LegalWebApp(key, webAppContext ?: WebAppContext())

    override fun isBackEnabled() = false

    fun isNativeNavigationEnabled() = true
}
