/*
 * Shows a hot news web app in contract details without a section title, using a web app type that
 * hides its container. Its subscription builds a compact URL and sizes the web view from the
 * record and the market-data flag. onHasDataChanged shows the container view when there is data
 * and removes it from layout otherwise, so an empty news feed takes no space.
 */
package atws.activity.contractdetails4.section

import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import atws.shared.web.WebAppContext
import control.Record
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseUrlBuilder
import melneno.WebAppType

class ContractDetails4HotNewsFragment : ContractDetails4BaseWebappFragment<ContractDetails4HotNewsFragment.HotNewsSubscription>() {

    override fun showsTitle() = false

    override fun getLayoutId() = 2131625610

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_HideContainer

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        isMktDataEnabled: Boolean
    ) = HotNewsSubscription(key, sectionDescriptor, record, fragLogic, isMktDataEnabled)

    override fun loggerName() = "ContractDetails4HotNewsFragment"

    class HotNewsSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        isMktDataEnabled: Boolean
    ) : ContractDetails4BaseWebappFragment.Subscription(key, sectionDescriptor, record, fragLogic, isMktDataEnabled) {

        override fun createUrlLogic(): RestWebAppUrlLogic = HotNewsUrlLogic(webAppContext)

        fun onHasDataChanged(hasData: Boolean) {
            // Passing false sets the container to gone rather than invisible, so it takes no
            // layout space.
            BaseUIUtil.setVisibleOrGone(consumer?.containerView, hasData)
        }

        override fun loggerName(): String = "HotNewsSubscription"

        inner class HotNewsUrlLogic(webAppContext: WebAppContext) : BaseWebappSubscription(webAppContext, this@HotNewsSubscription) {
            override fun sourcePage() = "CD"

            /**
             * Matches the compact=true flag that composeURL appends.
             */
            override fun isCompact(): Boolean = true

            /**
             * The base URL is kept and compact=true is appended to it.
             */
            override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder = super.composeURL(holder).also { s ->
                BaseUrlBuilder.appendBoolean(s, "compact", true)
            }

            /**
             * Uses the same height resolver as the fundamentals section, given the record and the
             * market-data flag.
             */
            override fun webViewHeight() = ActivityNavigator.resolveHeight(logger(), record, super.webViewHeight(), isMktDataEnabled)
        }
    }
}
