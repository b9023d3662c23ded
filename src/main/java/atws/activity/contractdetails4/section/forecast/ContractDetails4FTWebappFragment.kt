/*
 * Shared base for the forecast webapp sections: a fragment that supplies the layout, a
 * subscription that builds URL logic and an optional market-data record binder, and a data class
 * that composes the page URL. createUrlLogic hands the web client, the subscription, the
 * market-data flag and the contract details data to createCdSubscription, the hook that subclasses
 * override. When market data is enabled, the record binder forwards records and sends the
 * contract's conid to the page once, tracked by the subscription's conidSent flag. The URL gets a
 * "from" parameter when the requested contract has a source.
 */
package atws.activity.contractdetails4.section.forecast

import atws.app.R
import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4BaseWebappFragment
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import account.Account
import control.Record
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseUrlBuilder

abstract class ContractDetails4FTWebappFragment<SubsT : ContractDetails4FTWebappFragment.WebappSubscription> :
    ContractDetails4BaseWebappFragment<SubsT>() {

    override fun getLayoutId(): Int = R.layout.forecast_trader_section_webapp

    abstract class WebappSubscription(
        messageHandler: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        withUnderlying: Boolean
    ) : ContractDetails4BaseWebappFragment.Subscription(messageHandler, sectionDescriptor, record, fragLogic, withUnderlying) {
        /**
         * This is final, so subclasses change URL logic only through createCdSubscription.
         * isMktDataEnabled is passed as its withUnderlying argument.
         */
        final override fun createUrlLogic(): RestWebAppUrlLogic =
            createCdSubscription(
                webClient(this), this, isMktDataEnabled,
                requireFragLogic().requireContractDetailsData()
            )

        /**
         * Default is to close on error; the related and underlying subscriptions override it to
         * false.
         */
        override fun shouldCloseOnError(): Boolean = true

        /** Whether the page got the contract's conid (it is sent once, with the first record). */
        private var conidSent = false

        /**
         * These accessors let WebappSubscriptionRequest read and set the private flag.
         */
        fun isConidSent(): Boolean = conidSent

        fun setConidSent(sent: Boolean) {
            conidSent = sent
        }

        override fun createRecordBinder(): FragmentRecordBinder? {
            // Without market data there is no binder, so no records are forwarded and the conid is
            // never sent.
            if (!isMktDataEnabled) return null
            // The binder gets the section's market-data flags, computed from the contract details
            // data, which must already be available at this point.
            return WebappSubscriptionRequest(this, record,
                sectionDescriptor.sectionMktDataFlags(requireFragLogic().requireContractDetailsData()))
        }

        companion object {
            /**
             * Helpers used by WebappSubscriptionRequest. webClient may be null, and in that case
             * no message is sent to the page.
             */
            fun webClient(w: WebappSubscription): WebAppContext? = w.webAppContext
            fun isActive(w: WebappSubscription): Boolean = w.shouldForwardFragment()
        }

        override fun getTitle(): String = "ContractDetails4FTWebappSubscription"

        /**
         * Default data object; the underlying subscription swaps in UnderlyingDataSubscription to
         * change the priority.
         */
        open fun createCdSubscription(
            webClient: WebAppContext?,
            subscription: WebappSubscription,
            withUnderlying: Boolean,
            cdData: ContractDetailsModel
        ): WebappSubscriptionData =
            WebappSubscriptionData(webClient, subscription, withUnderlying, cdData)
    }

    open class WebappSubscriptionData(
        web: WebAppContext?,
        s: WebappSubscription,
        val withUnderlying: Boolean,
        val cdData: ContractDetailsModel
    ) : BaseWebappSubscription(web, s) {
        override fun prefix(account: Account): String = ""
        override fun suffix(account: Account): String = ""

        /** The priority the page's data comes with: none of its own (null). */
        open fun getPriority(): Int? = null

        /**
         * The priority of a page that shows the underlying's market data: the highest, as a
         * subscription key's (SubscriptionManager: a lower number is a lower priority).
         */
        fun getMktDataPriority(): Int? = Int.MAX_VALUE

        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeUrl(ssoParams: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val urlBuilder = super.composeUrl(ssoParams)
            // Example: a requested contract with source S gets a from=S parameter appended to the
            // URL built by the base class, while a null source leaves that URL unchanged. If
            // super.composeUrl throws, the exception propagates and no parameter is added.
            cdData.request.contract().source?.let {
                BaseUrlBuilder.appendParam(urlBuilder, "from", it)
            }
            return urlBuilder
        }
    }
}
