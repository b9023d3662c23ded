/*
 * Web app fragment shown inside the promotion bottom sheet. It runs as the READYMSG REST web app
 * type, and its data comes from a SignUpWebSubscription built from the subscription key and web
 * context.
 */
package atws.activity.promotion

import app.promo.SignUpWebSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.WebAppType

class PromotionWebAppFragment : RestWebAppFragment<SignUpWebSubscription>() {
    override fun getWebAppType() = WebAppType.RestApi_READYMSG

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webContext: WebAppContext?) =
        SignUpWebSubscription(key, webContext)

    override fun getFragmentTag(): String = "PromotionWebAppFragment"
}
