/*
 * Forecast webapp subscription that makes sure contract details launch data carries a source
 * before the base class handles it. When the builder's contract has a null or blank source, the
 * source of the contract in the section's contract details request is copied in; a source that is
 * already present is kept. The base handling then runs in every case.
 */
package atws.activity.contractdetails4.section.forecast

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import app.contract.Contract
import control.Record

class MonolithSubscription(
    messageHandler: BaseSubscription.SubscriptionKey,
    sectionDescriptor: ContractDetails4SectionDescriptor,
    record: Record,
    fragLogic: ContractDetails4SectionFragLogic,
    withUnderlying: Boolean
) : ContractDetails4FTWebappFragment.WebappSubscription(
    messageHandler,
    sectionDescriptor,
    record,
    fragLogic, withUnderlying
) {
    override fun onContractDetailsData(
        cdDataBuilder: Contract.ContractDetailsLaunchBuilder
    ) {
        if (cdDataBuilder.contract.source.isNullOrBlank()) {
            // A missing request or contract, or a null source, leaves the builder unchanged. For
            // example, a blank builder source and a request source S give the builder S, while a
            // null request source leaves it blank.
            requireFragLogic().requireContractDetailsData().request?.contract()?.let {
                it.source?.let {
                    cdDataBuilder.withSource(it)
                }
            }
        }
        super.onContractDetailsData(cdDataBuilder)
    }
}
