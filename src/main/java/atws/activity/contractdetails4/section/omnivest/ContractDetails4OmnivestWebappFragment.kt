/*
 * Shows a REST web app for one contract as a contract details section. createSubscription makes a
 * SectionSubscription, which supplies two things: the URL logic, a WebappSubscription that fills
 * the {symbol} and {exchange} placeholders from the contract request, and a record binder, but
 * only when market data is enabled. The binder pushes the contract's conid to the web app context
 * on the first record update that carries a conid-exchange. After that it forwards updates to the
 * fragment only once the web app is ready. The contractLoaded flag on the subscription is the
 * state that links the binder to that first push.
 */
package atws.activity.contractdetails4.section.omnivest

import account.Account
import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.ContractDetails4RecordAware
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4BaseWebappFragment
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import app.contract.ConidExchange
import control.FieldFilter
import control.Record
import columns.ActionBarConfig
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseUrlBuilder

class ContractDetails4OmnivestWebappFragment : ContractDetails4BaseWebappFragment<ContractDetails4OmnivestWebappFragment.SectionSubscription>() {
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        mktDataEnabled: Boolean
    ) = SectionSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled)

    override fun getLogName() = "ContractDetails4OmnivestWebappFragment"
    fun allowsPriceAlert() = true

    class SectionSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        mktDataEnabled: Boolean
    ) : ContractDetails4BaseWebappFragment.Subscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled) {

        /**
         * isMktDataEnabled is passed as the isOrdersOnly argument, so WebappSubscription uses the
         * orders-only row count exactly when market data is enabled.
         */
        override fun createUrlLogic(): RestWebAppUrlLogic = createWebappSubscription(webAppContext, this, isMktDataEnabled, requireFragLogic().cdData)

        /**
         * Without market data there is no binder, so notifyFragment never runs and the conid is
         * never pushed through it.
         */
        override fun createRecordBinder(): FragmentRecordBinder? {
            return if (!isMktDataEnabled) {
                null
            } else {
                // The flags are derived from the section descriptor for the current contract
                // details data and become the binder's market data flags.
                val mktDataFlags = sectionDescriptor.sectionMktDataFlags(requireFragLogic().cdData)
                OmnivestRecordListener(record, mktDataFlags)
            }
        }

        private fun createWebappSubscription(webController: WebAppContext?, underlyingSubscription: SectionSubscription, isOrdersOnly: Boolean, contractData: ContractDetailsModel) = WebappSubscription(webController, underlyingSubscription, isOrdersOnly, contractData)

        override fun getLogName() = "ContractDetails4OmnivestWebappSubscription"

        /** The contract went to the web app (once, with the first record update that carries it). */
        private var contractLoaded = false

        fun isContractLoaded() = contractLoaded

        fun setContractLoaded(loaded: Boolean) {
            contractLoaded = loaded
        }

        /**
         * Declared inner so it can read the enclosing subscription's isMktDataEnabled,
         * webAppContext and contract flag.
         */
        inner class OmnivestRecordListener(record: Record, mktDataFlags: ActionBarConfig?) : FragmentRecordBinder(record, mktDataFlags!!) {
            override fun notifyFragment(fragment: ContractDetails4RecordAware, record: Record, fieldId: FieldFilter?) {
                val symbol = record.conidExchange()
                // Pushes the contract to the web app once, on the first record update carrying it
                if (isMktDataEnabled && !isContractLoaded() && symbol != null) {
                    webAppContext?.setConid(ConidExchange(symbol).conid())
                    setContractLoaded(true)
                }
                // Updates that arrive before the web app is ready are dropped here, not queued, so
                // the fragment sees only later ones.
                if (isWebAppReady()) {
                    super.notifyFragment(fragment, record, fieldId)
                }
            }
        }
    }

    /**
     * Account title and subtitle are blanked, and the base URL gets the contract's symbol and
     * exchange.
     */
    class WebappSubscription(webControler: WebAppContext?, subscription: SectionSubscription, val isOrdersOnly: Boolean, val cdData: ContractDetailsModel)
        : BaseWebappSubscription(webControler, subscription) {

        override fun getAccountTitle(account: Account) = ""
        override fun getAccountSubtitle(account: Account) = ""

        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            // The base class composes the URL first and the placeholders are then replaced in
            // place. For example "...?s={symbol}&e={exchange}" with symbol ABC and exchange XYZ
            // becomes "...?s=ABC&e=XYZ". A null symbol or exchange leaves its placeholder
            // untouched.
            val sb = super.composeURL(holder)
            val contract = cdData.request.contract()

            contract.getSymbol()?.let {
                BaseUrlBuilder.replaceText(sb, "{symbol}", it)
            }
            contract.getExchange()?.let {
                BaseUrlBuilder.replaceText(sb, "{exchange}", it)
            }

            return sb
        }

        override fun getPreferredRowCount(): Int? = if (isOrdersOnly) {
            super.getOrdersOnlyRowCount()
        } else {
            super.getPreferredRowCount()
        }
    }
}
