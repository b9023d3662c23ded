package atws.activity.melneno.restapiwebapp.omnivest

import android.os.Bundle
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.RestWebAppName
import melneno.WebAppType

/** Omnivest: a page of the OMNIVEST web app (pageName below it, with its sub page) for the chosen account. */
class OmnivestWebAppFragment : RestWebAppFragment<OmnivestWebAppFragment.OmnivestSubscription>() {
    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?) = OmnivestSubscription(key, initData)

    class OmnivestSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?) : RestWebAppSubscription(key, initData) {
        override fun createUrlLogic(): RestWebAppUrlLogic = RestWebAppInitLogic(this, RestWebAppName.OMNIVEST, rawInitData)
    }

    companion object {
        fun createArguments(pageName: String?, sub: String?) = Bundle().apply {
            val context = WebAppContext().setRelativeUrl(pageName)
            if (sub != null) {
                context.addParam("sub", sub)
            }
            putParcelable("atws.activity.webapp.url.data", context)
        }
    }
}
