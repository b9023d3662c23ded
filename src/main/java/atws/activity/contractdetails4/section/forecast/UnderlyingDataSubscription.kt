/*
 * URL and data object for the underlying forecast section, whose priority depends on the
 * market-data flag. withUnderlying, fed from isMktDataEnabled, chooses between the base class's
 * two values.
 */
package atws.activity.contractdetails4.section.forecast

import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.section.forecast.ContractDetails4FTWebappFragment.WebappSubscription
import atws.activity.contractdetails4.section.forecast.ContractDetails4FTWebappFragment.WebappSubscriptionData
import atws.shared.web.WebAppContext

class UnderlyingDataSubscription(
    web: WebAppContext?,
    webappSubscription: WebappSubscription,
    withUnderlying: Boolean,
    d: ContractDetailsModel
) : WebappSubscriptionData(
    web,
    webappSubscription,
    withUnderlying,
    d
) {
    /**
     * Example: withUnderlying true gives Int.MAX_VALUE from getMktDataPriority, and false gives
     * null from getPriority.
     */
    override fun getPriority(): Int? = if (withUnderlying) super.getMktDataPriority() else super.getPriority()
}
