/*
 * Hosts a single-sign-on REST web app on the contract details screen, and is supported only when
 * the record carries an underlying conid. The fragment creates a subscription bound to its current
 * record. onRecordChanged pushes the record's underlying conid into that subscription's web app
 * context, and the subscription will not subscribe until the record has that conid. When contract
 * details data reaches the subscription, it hands the data to the base class and then finishes the
 * hosting activity.
 */
package atws.impact.contractdetails3.sections.web

import atws.activity.base.BaseActivity
import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import app.contract.ConidExchange
import control.Record
import app.contract.Contract
import columns.ActionBarConfig
import columns.ColumnIds
import app.webapp.WebAppSubscription as WebappSubscription
import melneno.WebAppType

internal class ContractDetails3FTMonolithWebappFragment :
    ContractDetailsWebappFragment<ContractDetails3FTMonolithWebappFragment.ContractDetails3FTMonolithWebappSubscription>() {
    override fun getFragmentName(): String = "ContractDetails3FTMonolithWebappFragment"

    companion object {
        @JvmField
        val requiredFields: ActionBarConfig = ActionBarConfig(ColumnIds.UNDERLYING_CONID).add(ColumnIds.CONTRACT_INFO)
    }

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): ContractDetails3FTMonolithWebappSubscription {
        // Throws if no record is attached, so the subscription always holds a non-null record.
        return ContractDetails3FTMonolithWebappSubscription(subscriptionKey, webAppContext, record ?: throw IllegalStateException("Record object is missed"))
    }

    internal class ContractDetails3FTMonolithWebappSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?, private val record: Record) :
        WebappSubscription(subscriptionKey, webAppContext) {

        override fun onContractDetailsData(cdDataBuilder: Contract.ContractDetailsLaunchBuilder) {
            super.onContractDetailsData(cdDataBuilder)
            (activity() as BaseActivity?)?.finish()
        }

        override fun isReadyToSubscribe(): Boolean {
            return super.isReadyToSubscribe() && record.underlyingConid() != null
        }

        override fun createUrlLogic(): RestWebAppUrlLogic {
            return BaseWebappSubscription(webAppContext, this)
        }

        fun setUnderlyingConid(underlyingConid: String) {
            // Only the first conid is stored, because a conid already in the context is never
            // overwritten. The string goes through ConidExchange and only its conid part is kept.
            if (webAppContext?.getConid() == null) {
                webAppContext?.let { it.setConid(ConidExchange(underlyingConid).conid()) }
            }
        }

        override fun getSubscriptionName(): String = "ContractDetails3FTMonolithWebappSubscription"
    }

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI
    override fun isSsoRequired(): Boolean = true
    override fun isSupported(): Boolean = record?.underlyingConid() != null

    override fun createListener() = requiredFields

    override fun onRecordChanged(record: Record) {
        super.onRecordChanged(record)
        record.underlyingConid()?.let {
            (getSubscription() as ContractDetails3FTMonolithWebappSubscription).setUnderlyingConid(it)
        }
    }
}
