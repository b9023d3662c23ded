/*
 * Forecast webapp subscription for related contracts. It differs from the shared
 * WebappSubscription only in keeping the page open when an error occurs and in its title. URL
 * logic, the conid handshake and market-data binding all come unchanged from the base class.
 */
package atws.activity.contractdetails4.section.forecast

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import control.Record

class RelatedSubscription(
    messageHandler: BaseSubscription.SubscriptionKey,
    sectionDescriptor: ContractDetails4SectionDescriptor,
    record: Record,
    fragLogic: ContractDetails4SectionFragLogic,
    withUnderlying: Boolean
) : ContractDetails4FTWebappFragment.WebappSubscription(
    messageHandler,
    sectionDescriptor,
    record,
    fragLogic,
    withUnderlying
) {
    /**
     * The base returns true; false keeps the related page open on error.
     */
    override fun shouldCloseOnError() = false
    override fun getTitle(): String = "ContractDetails4FTRelatedWebappSubscription"
}
