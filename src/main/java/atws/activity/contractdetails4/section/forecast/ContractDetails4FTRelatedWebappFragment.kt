/*
 * Forecast webapp section fragment that builds a RelatedSubscription for its section. Apart from
 * its title, the only change over the shared webapp subscription is that errors do not close the
 * page, because RelatedSubscription overrides shouldCloseOnError to false. URL composition and
 * market-data binding come from the base classes.
 */
package atws.activity.contractdetails4.section.forecast

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import control.Record

class ContractDetails4FTRelatedWebappFragment :
    ContractDetails4FTWebappFragment<ContractDetails4FTWebappFragment.WebappSubscription>() {

    override fun getTitle(): String = "ContractDetails4FTRelatedWebappFragment"

    override fun createSubscription(
        messageHandler: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        withUnderlying: Boolean
    ): ContractDetails4FTWebappFragment.WebappSubscription {
        return RelatedSubscription(messageHandler, sectionDescriptor, record, fragLogic, withUnderlying)
    }
}
