/*
 * Shows one order row in a bottom sheet with actions to modify it, cancel it or open an
 * exit-strategy screen, and serves as the cancel host passed to OrderCancelHelper. The caller can
 * call setData before or after the view exists, so createContentView applies the stored row and
 * cancel-area visibility again. After that, onOrderUpdated either keeps the row current or closes
 * the sheet once the order is finished. A cancel goes through an OCA warning dialog, whose
 * positive result starts the helper, or through an activity-managed dialog. As host, the sheet
 * supplies the order id, a progress dialog and a listener that clears that dialog, may post an
 * alert and closes the sheet.
 */
package atws.activity.contractdetails

import atws.app.R
import account.AllocationDataHolder
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import atws.activity.base.BaseActivity
import atws.activity.contractdetails2.ContractDetailsActivity2
import atws.activity.futuredelivery.DeliveryIntentActivity
import atws.activity.orders.CompactOrderRowColumn.CompactOrderRowViewHolder
import atws.activity.orders.CompactOrderRowColumn.CompactOrderRowViewHolder.CompactOrderRowViewHolderParams
import atws.activity.orders.LorreVikActivity
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.orders.BaseOrderEditFragment
import atws.shared.activity.orders.ManualCancelTimeDialog
import atws.shared.activity.orders.OrderCancelHelper
import atws.shared.activity.orders.OrderUtils
import atws.shared.orders.OrderStatus
import atws.shared.ui.AlertDialogFragment
import atws.shared.ui.ProgressDialogFragment
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes
import app.lorrevik.OrderListUtils
import orderrows.BaseOrderRow
import orders.OrderInfo
import orders.OrderListener
import orders.OrdersRequest
import resources.ResourceStrings
import common.StringUtils
import utils.Environment2
import utils.dialog.DialogFactory
import utils.dialog.TwsDialogFragment

class ContractDetailsOrderBottomSheet : TwsBottomSheetDialogFragment(), OrderCancelHelper.CancelHost {
    /**
     * Current row, null until setData runs. isCancelAllowed, getOrderId and refreshAllocation use
     * it with !!, so they need setData to have run first.
     */
    private var order: BaseOrderRow? = null
    /**
     * Built in createContentView, so any update made through it before the view exists is skipped;
     * createContentView fills it from order itself.
     */
    private var orderRowViewHolder: CompactOrderRowViewHolder? = null
    /**
     * Kept in a field so the order listener can close it; onAttach looks it up again by
     * progressTag after the fragment is recreated.
     */
    private var progressDialog: ProgressDialogFragment? = null
    private val progressTag = "PROGRESS"
    private val alertTag = "ALERT"
    private var contractDetailsData: ContractDetailsModel? = null
    /**
     * Sibling orders used by the cancel button to decide whether this order is in an OCA group.
     */
    private var ocaOrders: List<OrderInfo>? = null
    private var cancelContainer: LinearLayout? = null
    /**
     * Null until setData runs. It lets createContentView apply a visibility that was set before
     * the view existed.
     */
    private var visibleFlag: Boolean? = null
    /**
     * Set from outside through setCancelDialogShown. It tells onOrderUpdated whether the
     * activity's cancel dialog must be removed when the order finishes.
     */
    private var cancelDialogShown = false

    override fun getScreenName(): String = "ContractDetailsOrderBottomSheet"

    /**
     * Returns the hosting activity only when it is a BaseActivity; any other host, or no host,
     * gives null.
     */
    override fun getActivity2(): BaseActivity? {
            val fragmentActivity = activity
            if (fragmentActivity !is BaseActivity) {
                return null
            }
            return fragmentActivity
        }

    /**
     * Runs when the OCA warning returns a positive result. It starts the cancel with the account
     * found for the order's account field, then clears the cancel-dialog flag.
     */
    fun refreshAllocation() {
        OrderCancelHelper(this).startCancel(AllocationDataHolder.findAccount(order!!.account()))
        cancelDialogShown = false
    }

    /**
     * Safe to call before the view exists, because the view-dependent steps are null-safe and
     * createContentView reapplies the row and visibility.
     */
    fun setData(
        orderRow: BaseOrderRow,
        cdData: ContractDetailsModel,
        isCancelVisible: Boolean,
    ) {
        this.order = orderRow
        orderRowViewHolder?.update(orderRow)
        contractDetailsData = cdData
        visibleFlag = isCancelVisible
        cancelContainer?.let { BaseUIUtil.setVisibleOrGone(it, isCancelVisible) }
    }

    /**
     * Because && binds tighter than ||, the row is kept when the environment is enabled and keeps
     * inactive orders, or when the status is neither cancelled nor filled. For example, a filled
     * order with keepsInactiveOrders false closes the sheet.
     */
    fun onOrderUpdated(row: BaseOrderRow) {
        val environment = Environment2.current
        if (environment.isEnabled() && environment.keepsInactiveOrders() ||
            row.status() != OrderStatus.CANCELLED.getId() &&
            row.status() != OrderStatus.FILLED.getId()
        ) {
            order = row
            orderRowViewHolder?.update(row)
        } else if (!isStateSaved) {
            dismiss()
            if (cancelDialogShown) {
                // Removes the activity-managed dialog that the cancel button opens for non-OCA
                // orders, so it does not outlive the finished order.
                activity?.removeDialog(12)
                cancelDialogShown = false
            }
        }
    }

    fun setOcaOrders(orders: List<OrderInfo>?) {
        ocaOrders = orders
    }

    /**
     * Decided only by the row's status.
     */
    override fun isCancelAllowed(): Boolean {
        return OrderStatus.isCancellable(order!!.status())
    }

    /**
     * Places the progress dialog in the child manager under progressTag so onAttach can find it
     * again. When the fragment is detached, it only logs an error and shows nothing.
     */
    override fun prepareCancel() {
        if (activity == null) {
            logger().err(
                ".cancelStarted can't show progress dialog due fragment is not attached"
            )
            return
        }
        progressDialog = ProgressDialogFragment().apply {
            configure(false, null)
        }
        progressDialog!!.show(childFragmentManager, progressTag)
    }

    override fun getDismissListener(): DialogInterface.OnDismissListener? {
        return null
    }

    override fun getCancelAction(): Runnable? {
        return null
    }

    override fun getOrderId(): Long = order!!.orderId().toLong()

    /**
     * A new listener object is created on each call. Both callbacks close the progress dialog, may
     * post an alert and then close the sheet.
     */
    override fun getOrderCallback(): OrderListener = object : OrderListener {
            override fun onResult(orderResponse: OrdersRequest?) {
                val progressDialog = progressDialog
                // The isAdded check skips a dialog that was never shown or has already been
                // removed.
                if (progressDialog != null && progressDialog.isAdded) {
                    progressDialog.dismissAllowingStateLoss()
                }

                // The alert appears only for a non-empty second reference. It goes on the
                // activity's manager because this sheet is dismissed right after and would take a
                // child dialog with it. The answer may come after the app went to the background
                // and the state was saved, so the alert and the dismissal allow state loss.
                if (activity != null && StringUtils.isNotEmpty(
                        orderResponse?.getSecondRef()
                    )
                ) {
                    (activity as AppCompatActivity).supportFragmentManager.beginTransaction().add(
                        AlertDialogFragment.newInstance(
                            AlertDialogFragment.Builder()
                                .message(orderResponse?.getSecondRef())
                                .title(ResourceStrings.getString(2132085150))
                        ),
                        alertTag
                    ).commitAllowingStateLoss()
                }

                dismissSafely()
            }

            // Follows the same path as onResult, but the alert text is the error string, and it
            // appears only when that string is non-empty.
            override fun onError(error: String?) {
                val progressDialog = progressDialog
                progressDialog?.dismissAllowingStateLoss()
                if (activity != null && StringUtils.isNotEmpty(error)) {
                    (activity as AppCompatActivity).supportFragmentManager.beginTransaction().add(
                        AlertDialogFragment.newInstance(
                            AlertDialogFragment.Builder()
                                .message(error)
                                .title(ResourceStrings.getString(2132085150))
                        ),
                        alertTag
                    ).commitAllowingStateLoss()
                }

                dismissSafely()
            }
        }

    /**
     * After recreation, reconnects to dialogs that survived it: the progress dialog in the child
     * manager, and a manual cancel-time dialog in the activity's manager. That second dialog is
     * rewired to a new helper hosting this sheet.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        progressDialog =
            childFragmentManager.findFragmentByTag(progressTag) as ProgressDialogFragment?
        (getActivity2()
            ?.supportFragmentManager
            ?.findFragmentByTag("manualCancelTimeTag") as ManualCancelTimeDialog?)
            ?.let { dialog ->
                OrderCancelHelper(this).initDialog(dialog)
                // Returns from onAttach itself, not only from the let block.
                return
            }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent; the bottom-sheet base class attaches the returned view.
        val view =
            inflater.inflate(R.layout.contract_details_order_card_bottom, null)
        val orderTopContainer = view.findViewById<View>(R.id.order_card_top)
        orderRowViewHolder = CompactOrderRowViewHolder(
            orderTopContainer,
            CompactOrderRowViewHolderParams(
                false,
                true,
                CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.HIDE_ALL,
                false,
                false
            )
        )
        val modifyOrder = view.findViewById<LinearLayout>(R.id.modify_order)
        val cancelOrder = view.findViewById<LinearLayout>(R.id.cancel_order)
        cancelContainer = view.findViewById<LinearLayout>(R.id.cancel_exit_strategy_container)
        // Fills the row when setData ran first. For future-delivery orders, the modify and cancel
        // buttons are relabelled.
        order?.let { order ->
            orderRowViewHolder?.update(order)
            order.orderInfo()?.let { orderInfo ->
                if (orderInfo.isFutureDelivery()) {
                    modifyOrder.findViewById<TextView>(R.id.modify_page_name).setText(
                        R.string.DELIVERY_INTENT
                    )
                    cancelOrder.findViewById<TextView>(R.id.cancel_order_button_text)
                        .setText(R.string.EXCERCISE_CLOSE_POSITION)
                }
            }
        }
        // Checks run in order: a missing conid-exchange shows a toast, a future delivery opens the
        // delivery intent, and a modifiable status opens the modify screen. Any other case does
        // nothing.
        modifyOrder.setOnClickListener {
            val order = order
            if (order != null) {
                val orderInfo = order.orderInfo()
                if (orderInfo == null) {
                    logger().err("modifyOrder.setOnClickListener click listener: can't process event. Record is null")
                    return@setOnClickListener
                }
                val activity = activity
                if (activity == null) {
                    logger().err("modifyOrder.setOnClickListener click listener: can't process event. Activity is null")
                    return@setOnClickListener
                }
                if (StringUtils.isEmpty(orderInfo.conidExchange?.conidExString)) {
                    logger().err("modifyOrder.setOnClickListener Click on order without conidExch: $orderInfo")
                    Toast.makeText(activity, R.string.MODIFY_ORDER_TOAST, 0).show()
                } else if (orderInfo.isFutureDelivery()) {
                    // ContractDetailsActivity2 opens the delivery intent itself; other
                    // ContractDetailsHost activities are sent there with this sheet's record and
                    // request.
                    if (activity is ContractDetailsActivity2) {
                        activity.openDeliveryIntent()
                    } else if (activity is ContractDetailsHost) {
                        ActivityNavigator.openActivity(
                            activity,
                            contractDetailsData?.getRecord(),
                            contractDetailsData?.getRequest(),
                            DeliveryIntentActivity::class.java,
                            null
                        )
                    }
                } else if (OrderUtils.isModifiable(order.status())) {
                    val intent = BaseOrderEditFragment.createModifyIntent(
                        activity, orderInfo, true, null
                    )
                    startActivity(intent)
                }
            }
            // Also runs when order is null or the order is not modifiable. Only the two early
            // returns above leave the sheet open.
            dismiss()
        }
        cancelOrder.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            val order = order ?: return@setOnClickListener
            ActivityResultHandler.runAction(
                activity,
                null
            ) { context ->
                val isOca = OrderListUtils.isInOcaGroup(
                    ocaOrders,
                    order.orderInfo()
                )
                // The tag lookup stops repeated taps from stacking warnings. The answer arrives
                // through the fragment result listener registered below, not here.
                if (isOca) {
                    if (childFragmentManager.findFragmentByTag(
                            "OCA_CANCEL_WARNING_DIALOG_TAG"
                        ) == null
                    )
                        // The sheet stays open while the warning shows, because its result is
                        // handled by this fragment's child manager.
                        TwsDialogFragment.newInstance(DialogFactory.ocaCancelWarning())
                            .show(
                                childFragmentManager,
                                "OCA_CANCEL_WARNING_DIALOG_TAG"
                            )
                } else {
                    (context as Activity).showDialog(
                        12,
                        bundleOf("atws.act.order.orderId" to order.orderId().toLong())
                    )
                }
            }
        }
        // Applies the visibility recorded by setData when it ran before the view was created.
        if (visibleFlag != null) {
            cancelContainer?.let { BaseUIUtil.setVisibleOrGone(it, visibleFlag!!) }
        }
        cancelContainer?.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            val order = order ?: return@setOnClickListener
            // The activity is started from the host activity, so the EXIT_STRATEGY result goes to
            // that activity rather than to this sheet.
            ActivityResultHandler.runAction(
                activity,
                null
            ) { context ->
                val orderSide = order.side
                val intent = LorreVikActivity.createIntent(context, orderSide)
                intent.putExtra("atws.act.order.orderId", getOrderId())
                intent.putExtra("atws.contractdetails.data", contractDetailsData?.getRequest())
                (context as Activity).startActivityForResult(
                    intent,
                    RequestCodes.EXIT_STRATEGY
                )
            }
            dismiss()
        }
        // Result code 1 from the OCA warning starts the cancel. Any other code leaves the order
        // alone. The listener is bound to this fragment's lifecycle.
        childFragmentManager.setFragmentResultListener(
            "OCA_CANCEL_WARNING_DIALOG_TAG",
            this
        ) { requestKey: String?, bundle: Bundle ->
            if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                refreshAllocation()
            }
        }
        return view
    }

    /**
     * Called by outside code when the activity's cancel dialog is shown, so that onOrderUpdated
     * can remove it later.
     */
    fun setCancelDialogShown(cancelDialogShown: Boolean) {
        this.cancelDialogShown = cancelDialogShown
    }
}
