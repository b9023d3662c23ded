/*
 * Runs a REST API web app whose subscription is told which promo to show. createSubscription
 * builds a RestWebAppSubscription and hands it the promo type read from the fragment arguments.
 */
package atws.impact.promo

import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.WebAppType

class ImpactPromoWebAppFragment : RestWebAppFragment <RestWebAppSubscription>() {
    override fun getFragmentName(): String {
        return "ImpactPromoWebAppFragment"
    }

    override fun getWebAppType(): WebAppType {
        return WebAppType.RestApi
    }

    override fun createSubscription(
        subscriptionKey: BaseSubscription.SubscriptionKey,
        webAppContext: WebAppContext?
    ): RestWebAppSubscription {
        val restWebAppSubscription =
            RestWebAppSubscription(subscriptionKey, webAppContext)
        // This throws if the arguments are missing or have no "promoType" entry, so the fragment
        // needs the bundle that newInstance builds.
        val promoType = requireArguments().getSerializable("promoType") as ImpactPromoWebAppType
        restWebAppSubscription.setPromoType(promoType)
        return restWebAppSubscription
    }

    fun isAutoRefreshEnabled(): Boolean {
        return false
    }

    companion object
}
