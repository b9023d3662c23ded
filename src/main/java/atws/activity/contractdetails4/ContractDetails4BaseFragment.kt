/*
 * Base for version 4 contract-details fragments, which hand their work to a
 * ContractDetails4SectionFragLogic created in onAttach. The page factory, the view-model
 * subscription and the contract data all come from that logic. Subscriptions are built through a
 * typed abstract createSubscription that also receives the logic and its contract data.
 * Subscription keys get the logic's instance id appended, so separate instances do not share a
 * subscription.
 */
package atws.activity.contractdetails4

import android.content.Context
import android.os.Bundle
import atws.activity.base.BaseFragment
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails.SectionSubscriptionHost
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription

abstract class ContractDetails4BaseFragment<SubscT : BaseSubscription> : BaseFragment<SubscT>(), ContractDetails4FragmentHost {

  private var fragLogic: ContractDetails4SectionFragLogic? = null

  override fun onAttach(context: Context) {
    // Created before super.onAttach so base-class code that runs during attach can already reach
    // sectionLogic; getSectionLogic throws until then.
    fragLogic = createSectionFragLogic()
    super.onAttach(context)
  }

  override fun getPageFactory(): SectionSubscriptionHost? = sectionLogic.sectionSubscriptionHost()

  override fun getFragmentSubscription(): ContractDetailsViewModel? = sectionLogic.fragmentSubscription()

  override fun onCreateGuarded(savedInstanceState: Bundle?) {
    getOrCreateSubscription()
    super.onCreateGuarded(savedInstanceState)
  }

  /**
   * Creates the [ContractDetails4SectionFragLogic] used by this fragment.
   */
  open fun createSectionFragLogic(): ContractDetails4SectionFragLogic {
    return ContractDetails4SectionFragLogic(arguments, this)
  }

  override fun getSectionLogic(): ContractDetails4SectionFragLogic = fragLogic ?: error("Fragment logic was not initialized")

  abstract fun createSubscription(
    key: BaseSubscription.SubscriptionKey,
    fragLogic: ContractDetails4SectionFragLogic,
    contractDetailsData: ContractDetailsModel,
    vararg extraData: Any?
  ):  BaseSubscription?

  // The extra data values are passed on individually
  final override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription? =
    createSubscription(key, sectionLogic, sectionLogic.requireContractDetailsData(), *extraData)

  override fun createSubscriptionKey2(
    className: String,
    parentKey: BaseSubscription.SubscriptionKey?,
    counter: Int
  ): BaseSubscription.SubscriptionKey {
    // Example: class name Foo with instance id 7 becomes the key name Foo_7.
    return super.createSubscriptionKey2("${className}_${sectionLogic.instanceId()}", parentKey, counter)
  }
}
