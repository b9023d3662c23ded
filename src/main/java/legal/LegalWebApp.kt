package legal

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.RestWebAppName

/** The legal documents page: the "legal" web app, opened with the screen's context. */
class LegalWebApp(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext) : RestWebAppSubscription(key, webAppContext) {
    override fun createUrlLogic(): RestWebAppUrlLogic = RestWebAppInitLogic(this, RestWebAppName.LEGAL, rawInitData)
}
