/*
 * Forecast webapp section fragment whose subscription is a MonolithSubscription, which fills in a
 * missing contract source before it handles contract details launch data. It reuses the shared
 * webapp layout and URL composition from the base fragment and reports itself as monolithic
 * through isMonolithic, which returns true.
 */
package atws.activity.contractdetails4.section.forecast

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import control.Record

class ContractDetails4FTMonolithWebappFragment :
    ContractDetails4FTWebappFragment<ContractDetails4FTWebappFragment.WebappSubscription>() {
    override fun getTitle(): String = "ContractDetails4FTMonolithWebappFragment"
    fun isMonolithic(): Boolean = true
    override fun createSubscription(
        messageHandler: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        withUnderlying: Boolean
    ): ContractDetails4FTWebappFragment.WebappSubscription =
        MonolithSubscription(messageHandler, sectionDescriptor, record, fragLogic, withUnderlying)
}
