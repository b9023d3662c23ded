/*
 * Hosts a contract-details web app that adds the record's widgets value to its SSO parameters.
 * Both support and readiness require the record to have widgets. The subscription keeps the record
 * it was built with, and the URL logic reads widgets from that same object each time the
 * parameters are built.
 */
package atws.impact.contractdetails3.sections.web

import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import control.Record
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseUrlBuilder
import app.webapp.WebAppSubscription as WebappSubscription

internal class ContractDetails3MonoWebappFragment :
    ContractDetailsWebappFragment<ContractDetails3MonoWebappFragment.ContractDetails3MonoWebappSubscription>() {

    override fun getFragmentName(): String = "ContractDetails3MonoWebappFragment"

    internal class ContractDetails3MonoWebappSubscription(
        subscriptionKey: BaseSubscription.SubscriptionKey,
        webAppContext: WebAppContext?,
        val record: Record,
    ) : WebappSubscription(subscriptionKey, webAppContext) {

        /**
         * A null widgets value keeps the subscription from starting even when the base checks
         * pass.
         */
        override fun isReadyToSubscribe(): Boolean = super.isReadyToSubscribe() && record.widgets() != null

        override fun createUrlLogic() =
            object : BaseWebappSubscription(webAppContext, this) {
                @Throws(RestWebAppUrlLogic.URLComposeException::class)
                override fun buildSsoParams(paramsHolder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
                    // Appends a widgets parameter to the base SSO parameters; the qualified this
                    // reads the subscription's record, not a member of the anonymous URL logic.
                    return BaseUrlBuilder.appendParam(
                        super.buildSsoParams(paramsHolder), "widgets",
                        this@ContractDetails3MonoWebappSubscription.record.widgets()
                    )
                }
            }

        override fun getSubscriptionName(): String = "ContractDetails3MonoWebappSubscription"
    }

    override fun isSupported(): Boolean = record?.widgets() != null

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): ContractDetails3MonoWebappSubscription {
        // Throws when the fragment has no record yet.
        return ContractDetails3MonoWebappSubscription(subscriptionKey, webAppContext, record ?: throw IllegalStateException("Record object is missed"))
    }
}
