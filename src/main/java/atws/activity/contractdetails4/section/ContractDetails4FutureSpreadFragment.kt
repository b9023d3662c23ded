/*
 * Hosts the future spread screen as a contract-details section. The section logic is created in
 * onAttach, bound to the view once it exists, and destroyed and cleared in onDestroy. Subscription
 * keys include the contract's conid, and each subscription registers itself with the parent
 * activity at the section's carousel index.
 */
package atws.activity.contractdetails4.section

import spread.BaseFutureSpreadSubscription
import android.content.Context
import android.os.Bundle
import android.view.View
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.futurespread.FutureSpreadFragment
import atws.activity.futurespread.SpreadContractArgs
import atws.shared.activity.base.BaseSubscription

class ContractDetails4FutureSpreadFragment : FutureSpreadFragment(), ContractDetails4FragmentHost {
    var fragLogic: ContractDetails4SectionFragLogic? = null

    override fun getPageFactory() = fragLogic?.parentActivity
    /**
     * Throws when called before onAttach or after onDestroy, because fragLogic is null outside
     * that span.
     */
    override fun getSectionLogic(): ContractDetails4SectionFragLogic = fragLogic ?: throw IllegalStateException("Fragment logic was not initialized")
    override fun getFragmentSubscription() = getSectionLogic().mainModel

    override fun clearRootView() {
        // The refresh receiver is unregistered before the root view is cleared.
        fragLogic?.unregisterRefreshReceiver()
        super.clearRootView()
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        fragLogic?.bindView(view)
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseFutureSpreadSubscription {
        // The fragment arguments must hold SpreadContractArgs; without arguments this throws.
        return FutureSpreadSubscription(
            key,
            arguments?.let { SpreadContractArgs.factory.fromBundle(it) } ?: throw IllegalArgumentException("Can not create ContractDetails4FutureSpreadSubscription"),
            fragLogic
        )
    }

    override fun onAttach(context: Context) {
        // Built before super.onAttach runs, from the same arguments bundle.
        fragLogic = ContractDetails4SectionFragLogic(arguments, this)
        super.onAttach(context)
    }

    override fun onDestroy() {
        fragLogic?.onDestroy()
        fragLogic = null
        super.onDestroy()
    }

    override fun loggerName() = "ContractDetails4FutureSpreadFragment"

    /**
     * The conid suffix gives each contract its own key; for example className "X" with conid 123
     * becomes "X_123".
     */
    override fun createSubscriptionKey2(className: String, subscriptionType: BaseSubscription.SubscriptionKey?, dataType: Int): BaseSubscription.SubscriptionKey = super.createSubscriptionKey2("${className}_${getSectionLogic().conid}", subscriptionType, dataType)

    class FutureSpreadSubscription(
        key: BaseSubscription.SubscriptionKey,
        futureSpreadParams: SpreadContractArgs,
        sectionLogic: ContractDetails4SectionFragLogic?
    ) : BaseFutureSpreadSubscription(key, futureSpreadParams) {
        init {
            // Registration happens during construction; a missing section logic or parent activity
            // only logs an error and leaves the subscription unregistered.
            sectionLogic?.parentActivity?.let {
                if (sectionLogic != null) {
                    it.addSubscription(this, sectionLogic.carouselIndex)
                }
            } ?: run {
                logger().err(".constructor can't register subscription. CD subscription manager was not found")
            }
        }

        override fun loggerName() = "ContractDetails4FutureSpreadSubscription"
    }
}
