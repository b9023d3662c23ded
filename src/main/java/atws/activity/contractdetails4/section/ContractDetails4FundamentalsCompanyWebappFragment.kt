/*
 * Provides the company fundamentals section as a customizable fundamentals web app. Its
 * subscription reacts to the web app's customize request by opening the section editor for
 * FUNDAMENTALS_COMPANY, titled with CUSTOMIZE_MENU_TITLE. URL composition and message routing come
 * from FundamentalsCustSubscription.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import atws.activity.contractdetails4.ContractDetails4ActionsBuilder
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.shared.activity.base.BaseSubscription

import control.Record

class ContractDetails4FundamentalsCompanyWebappFragment : ContractDetails4FundamentalsCustWebappFragment<ContractDetails4FundamentalsCompanyWebappFragment.CompanySubscription>() {

  override fun createSubscription(
      key: BaseSubscription.SubscriptionKey,
      fragLogic: ContractDetails4SectionFragLogic,
      sectionDescriptor: ContractDetails4SectionDescriptor, record: Record,
      mktDataEnabled: Boolean
  ): CompanySubscription = CompanySubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled)

  override fun loggerName(): String = "ContractDetails4FundamentalsCompanyWebappFragment"

  class CompanySubscription(
      key: BaseSubscription.SubscriptionKey,
      sectionDescriptor: ContractDetails4SectionDescriptor,
      record: Record, fragLogic: ContractDetails4SectionFragLogic,
      mktDataEnabled: Boolean
  ) : FundamentalsCustSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled) {

    override fun openCustomizeMenu() {
      // The activity is null when the fragment is gone or detached; in that case the editor cannot
      // be opened.
      val activity = fragment()?.activity
      if (activity != null) {
        ContractDetails4ActionsBuilder.openSectionEditor(activity, R.string.CUSTOMIZE_MENU_TITLE, ContractDetails4SectionDescriptor.FUNDAMENTALS_COMPANY)
      } else {
        // Only a warning is logged; the customize request from the web app is dropped.
        logger().warning(".openCustomizeMenu can't open editor. Activity is null")
      }
    }

    override fun loggerName(): String = "ContractDetails4FundamentalsCompanyWebappSubscription"
  }
}
