/*
 * Edits a one-cancels-another order group. An OcaPresenter subscription publishes OcaOrderState
 * through stateFlow, and the view collects it while STARTED to fill the child order list and to
 * enable the confirm button. Row actions from OcaOrderAdapter come back through
 * OrderActionListener, which opens the order or contract selection screens or asks before
 * discarding a child. Dialog answers arrive as fragment results keyed by the dialog tags, so each
 * listener must use the same tag that was passed to showIfAbsent. Confirm applies the changes on
 * the OrderManager singleton and finishes the activity with a modified flag.
 */
package atws.activity.orders.oca

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.orders.OrderValueKey
import atws.shared.options.OptionsUtils
import atws.shared.util.BaseUIUtil
import atws.shared.util.IntentUtils
import atws.shared.util.RequestCodes
import control.Record
import control.ControlRegistry
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import oca.ChildOrder
import oca.OcaOrderState
import oca.OcaPresenter
import oca.OrderManager
import org.json.JSONException
import resources.ResourceStrings
import app.navigation.ServiceLocator
import utils.NumberUtils
import utils.dialog.DialogFactory
import utils.dialog.TwsDialogFragment
import oca.OcaView

class OneCancelsAnotherOrderFragment : BaseFragment<OcaPresenter>(), OcaView, OcaOrderAdapter.OrderActionListener {

    /**
     * Set to null in onBeforeDestroy, and every use goes through a safe call, so record or state
     * updates that arrive afterwards are dropped.
     */
    private var childOrderAdapter: OcaOrderAdapter? = null
    /**
     * Its enabled state follows OcaOrderState.confirmEnabled on every state update.
     */
    private var confirmButton: View? = null

    // Override onBackPressed to show confirmation dialog when there are unsaved changes
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // With no context the press is swallowed: the callback stays enabled and no other
            // handler runs.
            context ?: return
            if (subscription.isModified()) {
                val shown = TwsDialogFragment.showIfAbsent(
                    fragmentManager = childFragmentManager,
                    params = DialogFactory(
                        dialogId = "215",
                        hasNeverShowAgain = true,
                        title = ResourceStrings.getString(2132082911),
                        message = ResourceStrings.getString(2132085134),
                        positiveButtonTitle = ResourceStrings.getString(2132083903),
                        positiveButtonColorAttr = 2130968741,
                    ),
                    fragmentTag = "OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG",
                )
                // When the dialog was shown, the press is consumed here, and the answer comes back
                // through the OCA_CHANGES_WILL_BE_LOST listener registered in
                // onViewCreatedGuarded.
                if (shown) return
            }
            // The callback must disable itself before re-dispatching, or onBackPressed would route
            // straight back into this same callback.
            isEnabled = false
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Only reads subscription, so whatever its getter does to obtain the presenter happens at
        // creation, before any view exists.
        subscription
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
        2131625047,
        container,
        false
    )

    override fun onBeforeDestroy() {
        // Dropping the adapter reference turns later onUpdateRecord and state callbacks into
        // no-ops rather than updates to a destroyed list.
        childOrderAdapter = null
        super.onBeforeDestroy()
    }

    override fun onGroupTypeChanged() {
        subscription.onGroupTypeChanged()
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val adapter = OcaOrderAdapter(this)
        childOrderAdapter = adapter
        view.findViewById<RecyclerView>(2131430980)?.apply {
            // Animations are off, so each replaceOrders call swaps the rows without animation.
            itemAnimator = null
            this.adapter = adapter
        }

        confirmButton = view.findViewById<View>(2131428116)?.also {
            it.setOnClickListener {
                // applyChanges runs first, and finishWithResult then reads
                // subscription.isModified() for the result extra.
                OrderManager.getInstance().applyChanges()
                finishWithResult()
            }
        }

        // Only result code 1 discards; the order id comes back through the "EXTRA" bundle given to
        // showIfAbsent in onOrderCancel.
        childFragmentManager.setFragmentResultListener(
            "DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG",
            this
        ) { _, bundle ->
            if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                // A missing extra bundle or order id leaves the child order in place.
                bundle.getBundle("EXTRA")?.getString("EXTRA")?.let { orderId ->
                    subscription.discardChildOrder(orderId)
                }
            }
        }

        childFragmentManager.setFragmentResultListener(
            "OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG",
            this
        ) { _, bundle ->
            if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                // Uses the same disable-then-redispatch step as the callback, so a confirmed press
                // leaves the screen instead of reopening the dialog.
                backPressedCallback.isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        // repeatOnLifecycle stops collecting below STARTED and subscribes again on each return.
        // collectLatest cancels an unfinished handleOrderUpdate when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Update the UI whenever the order state changes
                subscription.stateFlow().collectLatest { navState -> handleOrderUpdate(navState) }
            }
        }

        // Add custom back press handler
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    override fun showAlert(titleStringId: Int, bodyStringId: Int) {
        // The presenter passes string resource ids, not text, and the sheet resolves them itself.
        FyiBottomSheet.show(childFragmentManager, titleStringId, bodyStringId)
    }

    override fun onOrderCancel(childOrder: ChildOrder) {
        // The order's local id rides in the extra bundle, and the discard waits for result code 1
        // in the DISCARD listener.
        val showed = TwsDialogFragment.showIfAbsent(
            fragmentManager = childFragmentManager,
            params = DialogFactory(
                dialogId = "214",
                hasNeverShowAgain = true,
                title = ResourceStrings.getString(2132083516),
                message = ResourceStrings.getString(2132083512),
                positiveButtonTitle = ResourceStrings.getString(2132083510),
                negativeButtonTitle = ResourceStrings.getString(2132083105),
                positiveButtonColorAttr = 2130968741,
            ),
            fragmentTag = "DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG",
            extra = bundleOf("EXTRA" to childOrder.localOrderId())
        )

        // When showIfAbsent reports that no dialog was shown, the child is discarded at once
        // without asking.
        if (!showed) subscription.discardChildOrder(childOrder.localOrderId())
    }

    override fun onOrderEdit(childOrder: ChildOrder) {
        // Nothing happens when the fragment has no activity. Otherwise the launch runs through
        // executeWithContext with the context it supplies.
        activity?.let { ActivityResultHandler.executeWithContext(it) { ctx -> launchChildOrderEdit(childOrder, ctx) } }
    }

    private fun launchChildOrderEdit(childOrder: ChildOrder, context: Context) {
        // The group is read from the OrderManager singleton. With no group, the group id extra is
        // null and the account data extra is left out.
        val groupOrder = OrderManager.getInstance().groupOrder()
        val editIntent = Intent(context, ServiceLocator.instance().orderActivityClass()).apply {
            putExtra("atws.act.order.oca_group_id", groupOrder?.localOrderId())
            putExtra("atws.act.order.oca_child_order_id", childOrder.localOrderId())
            putExtra("atws.contractdetails.data", childOrder.contractDetails())
            putExtra("atws.contractdetails.data.previous", childOrder.previousContractDetails())
            putExtra("atws.act.contractdetails.orderSide", childOrder.order()?.side())
            putExtra("atws.act.order.orderData", childOrder.orderData())
            putExtra("atws.activity.intent.is_in_oca_secondary_order_edit_mode", true)
            // The limit price string is parsed to a Double or to null, so a non-numeric price
            // gives OrderValueKey a null price instead of throwing.
            groupOrder?.orderData()?.let { groupOrderData ->
                putExtra("atws.act.order.account.data", OrderValueKey(
                    groupOrderData.currency,
                    groupOrderData.exchange,
                    NumberUtils.parseDoubleOrNull(groupOrderData.limitPrice())
                ))
            }
        }
        context.startActivity(editIntent)
    }

    override fun onUpdateRecord(record: Record) {
        // Record updates are posted to the main thread before the adapter is told which conid and
        // exchange changed.
        BaseUIUtil.runOnMainThread { childOrderAdapter?.notifyConidChanged(record.conidExch()) }
    }

    override fun getLogTag(): String = "OneCancelsAnotherOrderFragment"

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): OcaPresenter =
        OcaPresenter(key)

    override fun onOrderSideSelected(orderSide: Char) {
        // The side arrives as a Char from the adapter and is passed unchanged to the contract
        // selection intent.
        activity?.let { ActivityResultHandler.executeWithContext(it) { ctx -> openContractSelector(orderSide, ctx) } }
    }

    private fun openContractSelector(orderSide: Char, context: Context) {
        val intent = IntentUtils.createSelectContractIntent(
            context,
            orderSide,
            null,
            false,
            OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION
        ).apply {
            putExtra("atws.selectcontract.title", ResourceStrings.getString(2132085738))
            val groupOrder = OrderManager.getInstance().groupOrder()
            val groupConid = groupOrder?.contractDetails()?.conidExchange
            // The group's conidExchange becomes a record, and its override is preferred over its
            // own conidExch when the override is not null. A group without contract details passes
            // null to createRecordSimple.
            val groupExch = ControlRegistry.getInstance().createRecordSimple(groupConid)
                .let { r -> r.conidExchOverride() ?: r.conidExch() }
            putExtra("atws.activity.conidExchange", groupExch)
            // The security type filter is forwarded from this fragment's own arguments, and is
            // null when absent.
            putExtra("atws.form.selectcontract.companySearchSecTypes", arguments?.getString("atws.form.selectcontract.companySearchSecTypes"))
            putExtra("atws.act.order.oca_group_id", groupOrder?.localOrderId())
            groupOrder?.orderData()?.let { groupOrderData ->
                putExtra("atws.act.order.account.data", OrderValueKey(
                    groupOrderData.currency,
                    groupOrderData.exchange,
                    NumberUtils.parseDoubleOrNull(groupOrderData.limitPrice())
                ))
            }
        }
        context.startActivity(intent)
    }

    // Called from the order state flow collector while the view is at least STARTED
    private fun handleOrderUpdate(navState: OcaOrderState) {
        // On error the list and the group are left unchanged, but the confirm button still follows
        // confirmEnabled.
        if (navState.error == null) {
            childOrderAdapter?.replaceOrders(navState.orders)
            // The presenter is notified only after the adapter holds the new orders.
            subscription.onGroupChanged()
        }
        confirmButton?.isEnabled = navState.confirmEnabled
    }

    private fun finishWithResult() {
        // A missing activity is logged, and then nothing is set or finished.
        val fragmentActivity = activity ?: run { logger.error("FragmentActivity was null inside ${getLogTag()}"); null }
        fragmentActivity?.let { act ->
            val resultData = Intent().apply { putExtra("atws.act.order.orderData.oca.wasModified", subscription.isModified()) }
            // RESULT_MODIFIED is set even when isModified is false, so the receiver must read the
            // boolean extra for the real state.
            act.setResult(RequestCodes.RESULT_MODIFIED, resultData)
            act.finish()
        }
    }
}
