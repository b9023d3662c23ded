/*
 * Hosts the post-trade screen in a bottom sheet and owns the PostTradeExperienceSubscription
 * behind it. The subscription and its key are created lazily from the fragment arguments, first in
 * onCreate. onSubscriptionChanged then either adopts a matching child of a parent subscription or
 * registers this one with it. The child ImpactPostTradeExperienceFragment gets the same arguments
 * and closes the sheet through DismissListener, and dialog requests are passed on to child
 * fragments. When the sheet is dismissed while its activity is alive, an order-submit counter is
 * incremented and demo users are offered the complete-application sheet.
 */
package atws.impact.orders

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentLogic
import atws.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog
import atws.impact.orders.posttrade.ImpactPostTradeExperienceFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import atws.shared.app.CounterMgr
import atws.shared.ui.TwsBottomSheetDialogFragment

import app.navigation.ServiceLocator

import atws.activity.customereffortscore.DismissListener
import atws.activity.orders.PostTradeExperienceSubscription

/**
 * Post trade bottom sheet dialog
 */
class OrderStatusBottomSheetDialogFragment : TwsBottomSheetDialogFragment(), ActivityCallbacks, DismissListener {
    private var subscription: PostTradeExperienceSubscription? = null

    private var subscriptionKey: SubscriptionKey? = null
    /**
     * Set in createContentView; findViewById throws if called before the content view exists.
     */
    private lateinit var m_content: View

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        m_content = inflater.inflate(2131624706, container, false)
        return m_content
    }

    override fun onDialogResult(resultCode: Int, dialog: Dialog?, data: Bundle?): Boolean {
        return false
    }

    override fun getHostActivity(): FragmentActivity {
        return BaseFragmentLogic.getResumedActivity(this)
    }

    override fun getHostFragment(): Fragment {
        return this
    }

    override fun findViewById(id: Int): View? {
        return m_content.findViewById(id)
    }

    /**
     * Wires the post-trade child as it attaches. It closes this sheet through onDismiss() and
     * reads the same arguments this fragment was created with.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is ImpactPostTradeExperienceFragment) {
            childFragment.setDismissListener(this)
            childFragment.arguments = arguments
        }
    }

    /**
     * Reuses a child subscription of the parent whose key matches this fragment's key. When none
     * matches, this fragment's own subscription, created if needed, is added to the parent, and
     * the field keeps pointing at it.
     */
    override fun onSubscriptionChanged(parentSubscription: BaseSubscription) {
        val key = getSubscriptionKey()
        var patentSub: PostTradeExperienceSubscription? = null
        // If several children share the key, the last one found wins.
        parentSubscription.childSubscriptions.forEach {
            if (it.subscriptionKey() == key) {
                patentSub = it as PostTradeExperienceSubscription
            }
        }

        if (patentSub == null) {
            parentSubscription.addSubscription(getSubscription4())
            return
        }

        subscription = patentSub
    }

    override fun onRefresh() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates the subscription early. requireArguments throws unless the fragment was built
        // with arguments, as newInstance does.
        getSubscription4()
        arguments?.let {
            // Bundle.getBoolean yields false when the key is absent.
            openedFromSwap = it.getBoolean("atws.activity.impact.preview.opened_from_swap_order")
        }
    }

    override fun getBaseActivity(): BaseActivity {
        // Throws if the fragment is not attached to a BaseActivity.
        return activity as BaseActivity
    }

    override fun getSubscription4(): PostTradeExperienceSubscription? {
        if (subscription == null) {
            subscription = PostTradeExperienceSubscription(getSubscriptionKey(), requireArguments())
        }
        return subscription as PostTradeExperienceSubscription
    }

    /**
     * Drops the cached key and subscription, then marks each post-trade child's subscription as
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscriptionKey = null
        subscription = null
        childFragmentManager.fragments.mapNotNull { it as? ImpactPostTradeExperienceFragment }
            .forEach { it.getSubscription()?.isReleased = true }
    }

    /**
     * Asks each child that implements ActivityCallbacks in turn and returns the first non-null
     * dialog, or null when none handles the request.
     */
    override fun createDialog(causedByRequestId: Int, args: Bundle?, activity: Activity): Dialog? {
        childFragmentManager.fragments.mapNotNull { it as? ActivityCallbacks }
            .forEach {
                val dialog = it.createDialog(causedByRequestId, args, activity)
                if (dialog != null) {
                    return dialog
                }
            }
        return null
    }

    /**
     * Built once from the swap arguments and reused until onDestroy clears it. A missing argument
     * appears as "null" in the key text.
     */
    private fun getSubscriptionKey(): SubscriptionKey {
        if (subscriptionKey == null) {
            val buySwappedContracts = requireArguments().getString("atws.activity.impact.swap.swapped_contracts")
            val sellSwappedContracts = requireArguments().getString("atws.activity.impact.swap.swapped_contracts")
            subscriptionKey = SubscriptionKey("OrderStatusBottomSheetDialogFragment:$buySwappedContracts:$sellSwappedContracts")
        }
        return subscriptionKey as SubscriptionKey
    }

    private var openedFromSwap = false

    override fun onDismiss() {
        // Called by the post-trade child; dismissing then triggers onDismiss(DialogInterface)
        // below.
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Skipped when the host activity is finishing or destroyed, so no follow-up sheet is
        // opened on it; super.onDismiss still runs either way.
        getBaseActivity().takeIf { !it.isDestroyed && !it.isFinishing }?.let { activity ->
            CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)

            // App state is read only when it is ready. Otherwise the demo check sees null and
            // shows nothing.
            if (ServiceLocator.isAppStateReady()) {
                ServiceLocator.getAppState()
            } else {
                null
            }.let {
                if (it?.isDemo == true) {
                    ImpactCompleteApplicationBottomSheetDialog.show(activity.supportFragmentManager, 2132084348)
                }
            }
        }

        super.onDismiss(dialog)
    }

    companion object {
        /**
         * Builds the sheet with the arguments that the subscription key, the subscription and the
         * post-trade child all read.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): OrderStatusBottomSheetDialogFragment {
            return OrderStatusBottomSheetDialogFragment().apply { arguments = bundle }
        }
    }
}
