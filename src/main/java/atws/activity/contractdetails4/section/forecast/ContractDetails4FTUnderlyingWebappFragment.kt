/*
 * Forecast webapp section whose subscription keeps the page open on errors and composes its URL
 * through UnderlyingDataSubscription. The base WebappSubscription's final createUrlLogic calls
 * createCdSubscription, which the nested class here overrides, so that is the single hook where
 * the URL logic type changes. The resulting data object reports the highest priority when market
 * data is enabled and no priority otherwise.
 */
package atws.activity.contractdetails4.section.forecast

import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.activity.contractdetails4.section.forecast.ContractDetails4FTWebappFragment.WebappSubscription
import atws.activity.contractdetails4.section.forecast.ContractDetails4FTWebappFragment.WebappSubscriptionData
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import control.Record

class ContractDetails4FTUnderlyingWebappFragment :
    ContractDetails4FTWebappFragment<ContractDetails4FTUnderlyingWebappFragment.UnderlyingSubscription>() {
    override fun getTitle(): String = "ContractDetails4FTUnderlyingWebappFragment"

    override fun createSubscription(
        messageHandler: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        withUnderlying: Boolean
    ) = UnderlyingSubscription(messageHandler, sectionDescriptor, record, fragLogic, withUnderlying)

    /**
     * The fragment's type parameter is this class, so createSubscription returns it without
     * widening it to WebappSubscription.
     */
    class UnderlyingSubscription(
        messageHandler: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        withUnderlying: Boolean
    ) : WebappSubscription(
        messageHandler, sectionDescriptor,
        record, fragLogic, withUnderlying
    ) {
        // Overrides the base's true, so an error leaves the underlying page open.
        override fun shouldCloseOnError(): Boolean {
            return false
        }

        // se receives isMktDataEnabled from createUrlLogic and becomes the data object's
        // withUnderlying, which selects its priority.
        override fun createCdSubscription(
            web: WebAppContext?,
            s: WebappSubscription,
            se: Boolean,
            d: ContractDetailsModel
        ): WebappSubscriptionData {
            return UnderlyingDataSubscription(web, s, se, d)
        }

        override fun getTitle(): String = "FTUnderlyingSubscription"
    }

}
