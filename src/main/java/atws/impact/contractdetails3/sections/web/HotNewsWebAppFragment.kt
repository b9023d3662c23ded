/*
 * Hosts a news web app on the contract details screen, with URL logic that turns contract-details
 * mode on and reports contract type CD. When its subscription becomes active, it writes the
 * fragment's tag into the fragment's content provider.
 */
package atws.impact.contractdetails3.sections.web

import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import app.webapp.WebAppSubscription as WebappSubscription

internal class HotNewsWebAppFragment : ContractDetailsWebappFragment<HotNewsWebAppFragment.HotNewsWebAppSubscription>() {

    override fun getFragmentName(): String = "HotNewsWebAppFragment"

    internal class HotNewsWebAppSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?) : WebappSubscription(subscriptionKey, webAppContext) {

        override fun onActiveChanged(isActive: Boolean) {
            (fragment() as HotNewsWebAppFragment?)?.takeIf { isActive }?.run {
                contentProvider?.setText(tag!!)
            }
        }

        override fun createUrlLogic(): RestWebAppUrlLogic {
            return HotNewsUrlLogic(webAppContext)
        }

        inner class HotNewsUrlLogic(webAppContext: WebAppContext?) : BaseWebappSubscription(webAppContext, this@HotNewsWebAppSubscription) {

            /**
             * Both overrides fix what the base URL logic sees: contract-details enabled and "CD"
             * as the contract type.
             */
            override fun isCdEnabled(): Boolean = true

            override fun getContractType(): String = "CD"
        }
    }

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): HotNewsWebAppSubscription {
        return HotNewsWebAppSubscription(subscriptionKey, webAppContext)
    }
}
