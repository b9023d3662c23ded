/*
 * Shows a contract's position section as a page inside the contract details screen. It takes its
 * contract, record and view model from a ContractDetails4SectionFragLogic that is created on
 * attach. PositionSectionSubscription registers itself with the activity's subscription host under
 * the carousel index and drives a FragmentRecordBinder. The binder subscribes the record on
 * resume, unsubscribes it on stop, and follows the fragment's attach and detach. Subscription keys
 * include the contract id. Portfolio flags come from the section descriptor, and partition flags
 * are used only when the session has partitions enabled.
 */
package atws.activity.contractdetails4.section

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import atws.activity.base.ActivityCallbacks
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsBasePositionFragment
import atws.activity.contractdetails.ContractDetailsBasePositionFragment.AllocationPositionHolder
import atws.activity.contractdetails.ContractDetailsBasePositionFragment.PositionHolder
import atws.activity.contractdetails.SectionSubscriptionHost
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetailsViewModel
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import control.FieldFilter
import control.Record
import control.ControlRegistry
import columns.ActionBarConfig
import portfolio.ChooserHolder

open class ContractDetails4PositionSectionFragment<T : ContractDetails4PositionSectionFragment.PositionSectionSubscription> : ContractDetailsBasePositionFragment<T, BottomSheetToHeaderViewModel>(), ContractDetails4FragmentHost {

    /**
     * Set in onAttach; until then getSectionLogic throws, so no member that reads sectionLogic may
     * run before attach.
     */
    @JvmField
    var fragLogic: ContractDetails4SectionFragLogic? = null

    override fun getSectionLogic(): ContractDetails4SectionFragLogic =
        fragLogic ?: throw IllegalStateException("Fragment logic was not initialized")

    /**
     * Needs the view model's contract details data to be loaded already; otherwise
     * requireContractDetailsData throws.
     */
    override fun initContent(c: Bundle?) {
        contractData = sectionLogic.requireContractDetailsData().request
        record = sectionLogic.record
    }

    override fun loggerName() = TAG

    override val headerLayoutResId: Int
        get() = 2131624211

    override val rowLayoutResId: Int
        get() = 2131624212

    override val noPartitionLayoutResId: Int
        get() = 2131624213

    override fun onRecordLoaded(rec: Record, fieldFilter: FieldFilter?) {
        super<ContractDetailsBasePositionFragment>.onRecordLoaded(rec, fieldFilter)
    }

    /**
     * The null check avoids the exception getSectionLogic would throw when the fragment never
     * attached.
     */
    override fun onBeforeDestroy() {
        if (fragLogic != null) {
            sectionLogic.onDestroy()
        }
        super.onBeforeDestroy()
    }

    override fun getItemDecoration(): Void? {
        return null
    }

    /**
     * Uses a null-tolerant call, so clearing the view of a fragment whose logic was never created
     * just skips the unregister.
     */
    override fun clearRootView() {
        fragLogic?.unregisterRefreshReceiver()
        super.clearRootView()
    }

    /**
     * The extra args are ignored; the subscription takes everything it needs from the section
     * logic.
     */
    override fun createSubscription(k: SubscriptionKey, vararg args: Any?): PositionSectionSubscription {
        return PositionSectionSubscription(k, sectionLogic)
    }

    override fun getPageFactory(): SectionSubscriptionHost? = sectionLogic.parentActivity

    override fun getFragmentSubscription(): ContractDetailsViewModel? = sectionLogic.mainModel

    /**
     * The logic is built before super.onAttach, so sectionLogic already resolves for anything the
     * base class runs during attach.
     */
    override fun onAttach(context: Context) {
        fragLogic = ContractDetails4SectionFragLogic(arguments, this)
        super.onAttach(context)
    }

    override fun createAllocationPositionHolder(rootView: View, inflater: LayoutInflater, partitionId: String): PositionHolder {
        return AllocationPositionHolder(rootView, layoutInflater, partitionId)
    }

    override fun createPositionHolder(rootView: View, inflater: LayoutInflater): PositionHolder {
        return PositionHolder(rootView, layoutInflater)
    }

    // the conid is part of the key, so each instrument gets its own subscription
    override fun createSubscriptionKeyImpl(className: String, key: SubscriptionKey?, carouselIdx: Int): SubscriptionKey {
        // Example: class name "X" and conid "123" give the key name "X_123".
        return super.createSubscriptionKeyImpl("${className}_${sectionLogic.conid}", key, carouselIdx)
    }

    override val viewModelClass = BottomSheetToHeaderViewModel::class.java

    open class PositionSectionSubscription(key: SubscriptionKey, logic: ContractDetails4SectionFragLogic) : ContractDetailsBasePositionFragment.PositionSubscription(key, logic.requireContractDetailsData()) {

        /**
         * Kotlin runs this block before the property initializers below, so registration happens
         * before sectionDescriptor and helper are set. Without a host, the failure is only logged
         * and the subscription is not registered.
         */
        init {
            val pageFactory = logic.parentActivity
            if (pageFactory != null) {
                pageFactory.addSubscription(this, logic.carouselIndex)
            } else {
                logger().err(".constructor can't register subscription. CD subscription manager was not found")
            }
        }

        val sectionDescriptor: ContractDetails4SectionDescriptor = logic.requireSectionDescriptor()
        /**
         * Declared after sectionDescriptor because getPortfolioSource and getPortfolio read it
         * during construction; swapping these two lines would make them see a null descriptor.
         */
        var helper: FragmentRecordBinder = FragmentRecordBinder(logic.record, getPortfolioSource(), getPortfolio())

        override fun onResume() {
            helper.subscribeRecord()
        }

        override fun onStop() {
            helper.unsubscribeRecord()
        }

        override fun onFragmentDetached(frag: ActivityCallbacks) {
            helper.detachFragment()
            super.onFragmentDetached(frag)
        }

        override fun getPortfolioSource(): ActionBarConfig {
            return sectionDescriptor.sectionMktDataFlags(cdData)
        }

        /**
         * With partitions on, the descriptor's partition flags must be non-null or the !! throws;
         * with partitions off, an empty ChooserHolder is used.
         */
        override fun getPortfolio(): ChooserHolder {
            return if (ControlRegistry.getInstance().sessionTracker.isPartitionsEnabled()) sectionDescriptor.sectionPartitionFlags(cdData)!! else ChooserHolder()
        }

        override fun loggerName() = "ContractDetails4PositionSectionSubscription"
        /**
         * frag must be both a ContractDetailsBasePositionFragment and a
         * ContractDetails4FragmentHost; either cast throws otherwise.
         */
        override fun onFragmentAttached(frag: ActivityCallbacks) {
            fragment = frag as ContractDetailsBasePositionFragment<*, *>
            helper.attachFragment(frag as ContractDetails4FragmentHost)
        }
    }

    companion object {
        const val TAG = "ContractDetails4PositionSectionFragment"
    }
}
