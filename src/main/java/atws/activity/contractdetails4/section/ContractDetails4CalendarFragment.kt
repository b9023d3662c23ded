/*
 * Shows a REST API web app section with its container hidden, using the earnings_calendar_layout
 * layout. CalendarSubscription supplies URL logic whose web app mode is decided by
 * ActivityNavigator from the record, the base mode and the market data flag. Once the web app has
 * loaded, the subscription makes the fragment host's container view visible.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.BaseWebappSubscription as WebappUrlLogic
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil

import control.Record

import melneno.WebAppType

class ContractDetails4CalendarFragment : ContractDetails4BaseWebappFragment<ContractDetails4CalendarFragment.CalendarSubscription>() {

  fun useDefaultLayout(): Boolean = false

  override fun getLayoutId(): Int = R.layout.earnings_calendar_layout

  /**
   * The container stays hidden for this web app type until onWebAppLoaded shows it.
   */
  override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_HideContainer

  override fun createSubscription(
      key: BaseSubscription.SubscriptionKey,
      fragLogic: ContractDetails4SectionFragLogic,
      sectionDescriptor: ContractDetails4SectionDescriptor,
      record: Record, mktDataEnabled: Boolean
  ): CalendarSubscription = CalendarSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled)

  override fun loggerName(): String = "ContractDetails4CalendarFragment"

  class CalendarSubscription(
      key: BaseSubscription.SubscriptionKey,
      sectionDescriptor: ContractDetails4SectionDescriptor,
      record: Record, fragLogic: ContractDetails4SectionFragLogic,
      mktDataEnabled: Boolean
  ) : ContractDetails4BaseWebappFragment.Subscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled) {

    /**
     * An anonymous BaseWebappSubscription (imported as WebappUrlLogic) whose only change is the
     * web app mode.
     */
    override fun createUrlLogic(): RestWebAppUrlLogic = object : WebappUrlLogic(webAppContext, this@CalendarSubscription) {
      override fun webAppMode(): Int? {
        // The mode the base logic would use is passed in, and the navigator combines it with the
        // record and the market data flag.
        return ActivityNavigator.webAppMode(
            this@CalendarSubscription.logger(),
            this@CalendarSubscription.record,
            super.webAppMode(),
            this@CalendarSubscription.isMktDataEnabled
        )
      }
    }

    override fun onWebAppLoaded() {
      super.onWebAppLoaded()

      // The container is revealed only after loading finishes; fragmentHost may be null, and then
      // null is passed.
      BaseUIUtil.setVisibleOrGone(fragmentHost?.containerView, true)
    }

    override fun loggerName(): String = "ContractDetails4CalendarSubscription"
  }
}
