/*
 * Provides the main fundamentals overview section, using the earnings_calendar_layout layout. Its
 * subscription opens the section editor for FUNDAMENTALS_MAIN, titled with
 * CUSTOMIZE_OVERVIEW_TITLE, when the web app requests customization. Its URL logic extends the
 * customize logic, which keeps the allowCustomize flag, and replaces the account id and account
 * type parameters with empty strings.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import atws.activity.contractdetails4.ContractDetails4ActionsBuilder
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.shared.activity.base.BaseSubscription

import account.Account

import control.Record

class ContractDetails4FundamentalsMainWebappFragment
  : ContractDetails4FundamentalsCustWebappFragment<ContractDetails4FundamentalsMainWebappFragment.MainSubscription>() {

  fun useDefaultLayout(): Boolean = false

  override fun getLayoutId(): Int = R.layout.earnings_calendar_layout

  override fun createSubscription(
      key: BaseSubscription.SubscriptionKey,
      fragLogic: ContractDetails4SectionFragLogic,
      sectionDescriptor: ContractDetails4SectionDescriptor, record: Record,
      mktDataEnabled: Boolean
  ): MainSubscription = MainSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled)

  override fun loggerName(): String = "ContractDetails4FundamentalsMainWebappFragment"

  class MainSubscription(
      key: BaseSubscription.SubscriptionKey,
      sectionDescriptor: ContractDetails4SectionDescriptor,
      record: Record, fragLogic: ContractDetails4SectionFragLogic,
      mktDataEnabled: Boolean
  ) : FundamentalsCustSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled) {

    override fun openCustomizeMenu() {
      // The activity is null once the fragment is detached; the request is then only logged.
      val activity = fragment()?.activity
      if (activity != null) {
        ContractDetails4ActionsBuilder.openSectionEditor(activity, R.string.CUSTOMIZE_OVERVIEW_TITLE, ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN)
      } else {
        logger().warning(".openCustomizeMenu can't open editor. Activity is null")
      }
    }

    /**
     * Narrows the return type to MainUrlLogic, which still inherits the allowCustomize parameter.
     */
    override fun createUrlLogic(): MainUrlLogic = MainUrlLogic()

    inner class MainUrlLogic : CustomizeUrlLogic() {

      // Returns an empty string for any account, so no account id comes from the account.
      override fun accountIdParameter(account: Account): String = ""

      // Likewise returns an empty string, so the account type is not taken from the account.
      override fun accountTypeParameter(account: Account): String = ""

    }

    override fun loggerName(): String = "ContractDetails4FundamentalsMainWebappSubscription"
  }
}
