/*
 * Shows the outcome of a placed order: status icon and text, order description, size and fills,
 * and rows to cancel, modify, manage options, view transaction history, set up recurring
 * investment or finish. onViewCreatedGuarded creates a PostTradeExperienceSubscription from the
 * fragment arguments and binds the views. The subscription's callbacks then drive the page:
 * onDataChanged runs updateOrderStatus, showError runs markOrderFailed, and onRecordUpdated
 * refreshes the options and recurring-investment rows. subscribeState tracks whether the order has
 * loaded, is still loading or has failed, and is applied again on restore. Leaving the page goes
 * through the DismissListener that the host activity sets.
 */
package atws.impact.orders.posttrade

import atws.app.R
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources

import atws.activity.base.BaseActivity
import atws.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet
import atws.activity.orders.BasePostTradeExperienceFragment
import atws.activity.orders.BasePostTradeExperienceFragment.OrderIconStatus
import atws.activity.orders.BasePostTradeExperienceFragment.OrderStatusRequest
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.orders.OrderCancelHelper
import atws.shared.activity.orders.OrderEntryCallbacks
import atws.shared.options.OptionsUtils
import atws.shared.orders.OrderStatus
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.util.BaseUIUtil

import control.Record

import orderdialogs.CancelConfirmDialog
import resources.ResourceStrings
import common.StringUtils

import account.Account
import orders.OrderListener
import utils.Logger

import atws.activity.customereffortscore.DismissListener
import atws.activity.orders.PostTradeExperienceSubscription

class ImpactPostTradeExperienceFragment : BasePostTradeExperienceFragment<PostTradeExperienceSubscription>(), OrderEntryCallbacks {

    /**
     * These views are assigned only in onViewCreatedGuarded, so the update methods that read them
     * must run after it.
     */
    lateinit var m_done: View
    lateinit var m_orderStatusDescription: TextView
    lateinit var m_orderDescription: TextView
    lateinit var m_sizeAndFills: TextView
    lateinit var m_cancelOrder: LinearLayout
    lateinit var m_modifyOrder: LinearLayout
    /**
     * Nullable, so updateOptionsVisibility does nothing until the row has been bound.
     */
    var optionsLayout: LinearLayout? = null
    lateinit var m_transactionHistory: LinearLayout
    lateinit var m_recurringInvestment: View
    lateinit var m_recurringInvestmentText: TextView
    lateinit var m_recurringInvestmentNextOccurrence: TextView

    /**
     * Read from the OPENED_FROM_SWAP_ORDER argument; when true, the modify row stays hidden in
     * every state.
     */
    var openedFromSwapOrder: Boolean = false

    private var dismissListener: DismissListener? = null
    /**
     * The cast throws if no listener has been set or if its baseActivity is null.
     */
    override fun getActivity2(): BaseActivity = dismissListener?.baseActivity as BaseActivity

    override fun getLogTag(): String = "ImpactPostTradeExperienceFragment"

    /**
     * Acts only in the FAILED state. It then shows the failed icon and message and hides the
     * description, size, cancel, modify and history rows.
     */
    private fun updateFailedState() {
        if (subscribeState == OrderStatusRequest.FAILED) {
            setIconStatus(OrderIconStatus.FAILED)
            m_orderStatusDescription.setText(R.string.FAILED_TO_LOAD_ORDER_STATUS)
            m_orderDescription.visibility = View.GONE
            m_sizeAndFills.visibility = View.GONE
            m_cancelOrder.visibility = View.GONE
            m_modifyOrder.visibility = View.GONE
            m_transactionHistory.visibility = View.GONE
        }
    }

    private fun cancelOrder() {
        val helper = OrderCancelHelper(this)
        // An order that exists but is not yet loaded is treated as missing, so nothing is
        // cancelled.
        val order = subscription?.order?.takeIf { it.isLoaded }
        if (order != null) {
            helper.startCancel(order.account as Account)
        } else {
            Logger.error("PostTradeExperienceFragment.cancelOrder failed: no activity or order data is missing")
        }
    }

    override fun onOrderUpdateRequested() {
        // Does nothing while the subscription is null.
        subscription?.refreshOrderState()
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?) =
        PostTradeExperienceSubscription(key, if (extraData.isNotEmpty()) extraData[0] as Bundle else Bundle())

    override fun getOrderCallback(): OrderListener? = subscription

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.impact_order_success_fragment, container, false)

    fun markOrderFailed() {
        // FAILED persists: a later updateOrderStatus with no loaded order keeps the failed icon
        // instead of switching to loading.
        subscribeState = OrderStatusRequest.FAILED
        updateFailedState()
    }

    /** The order's status came (the subscription's poller, on the UI thread): the page shows it, as the regular page's onDataChanged. */
    override fun onDataChanged() = updateOrderStatus()

    /** The order's status could not be had: the page shows the failure, as the regular page's showError. */
    override fun showError(msg: String?) = markOrderFailed()

    fun setDismissListener(listener: DismissListener?) {
        // Called by the host activity's onAttachFragment; every navigation action on this page
        // goes through this listener.
        dismissListener = listener
    }

    /**
     * Fills a row that must contain left_icon and text children. The label and content description
     * come from the same string. Tint and text colour change only when their theme attribute is
     * given, and a null layout is skipped.
     */
    fun bindRow(
        layout: LinearLayout?,
        iconRes: Int,
        iconTintAttr: Int? = null,
        @StringRes textRes: Int,
        textColorAttr: Int? = null,
    ) {
        layout?.let {
            val icon = it.findViewById<ImageView>(R.id.left_icon)
            val text = it.findViewById<TextView>(R.id.text)

            it.contentDescription = ResourceStrings.getString(textRes)
            icon.setImageDrawable(AppCompatResources.getDrawable(it.context, iconRes))
            if (iconTintAttr != null) {
                icon.imageTintList = BaseUIUtil.getThemeColorStateList(it.context, iconTintAttr)
            }
            text.text = ResourceStrings.getString(textRes)
            if (textColorAttr != null) {
                text.setTextColor(BaseUIUtil.getThemeColorStateList(it.context, textColorAttr))
            }
        }
    }

    /**
     * Applied when data arrives. With a loaded order, it sets SUCCEEDED and derives everything
     * from the status ids. For example, a status containing PENDING_CANCEL shows the CANCELLED
     * icon, hides modify and history, and leaves the cancel row to OrderStatus.isCancellable.
     * Without a loaded order, the page shows loading, or failure if that was already recorded.
     */
    fun updateOrderStatus() {
        val subscription = subscription
        val order = subscription?.order?.takeIf { it.isLoaded }
        if (subscription != null && order != null) {
            subscribeState = OrderStatusRequest.SUCCEEDED

            val status = StringUtils.nullToEmpty(order.getStatus())
            val isFilled = StringUtils.containsId(OrderStatus.FILLED.id, status)
            val isCancelled = StringUtils.containsId(OrderStatus.CANCELLED.id, status)
            val isCancelling = isCancelled || StringUtils.containsId(OrderStatus.PENDING_CANCEL.id, status)
            val defaultIcon = if (isCancelling) OrderIconStatus.CANCELLED else OrderIconStatus.SUBMITTED
            // Fill takes precedence: a status holding both the filled and cancelled ids gets the
            // FILLED icon.
            setIconStatus(if (isFilled) OrderIconStatus.FILLED else defaultIcon)

            val statusMessage = StringUtils.nullToEmpty(order.statusMessage)
            // A non-empty status message from the order is preferred; otherwise the raw status is
            // inserted into the ORDER_STATUS_READS_STATUS_X template.
            if (StringUtils.isNotEmpty(statusMessage)) {
                m_orderStatusDescription.text = statusMessage
            } else {
                val statusDescription = String.format(ResourceStrings.getString(R.string.ORDER_STATUS_READS_STATUS_X), status)
                m_orderStatusDescription.text = statusDescription
            }

            val orderDescriptionText = StringUtils.notNull(order.description).let {
                // An empty description falls back to the display name; notNull keeps both from
                // being null.
                if (StringUtils.isEmpty(it)) StringUtils.notNull(order.displayName) else it
            }
            m_orderDescription.text = orderDescriptionText
            m_orderDescription.visibility = View.VISIBLE
            m_sizeAndFills.text = StringUtils.nullToEmpty(order.sizeAndFills)
            m_sizeAndFills.visibility = View.VISIBLE

            m_cancelOrder.visibility = if (OrderStatus.isCancellable(status)) View.VISIBLE else View.GONE
            // Transaction history is offered only for filled orders.
            m_transactionHistory.visibility = if (isFilled) View.VISIBLE else View.GONE
            m_modifyOrder.visibility =
                if (openedFromSwapOrder || isCancelling || isFilled || !order.canModify()) View.GONE else View.VISIBLE
            updateOptionsVisibility(subscription.record)
        } else {
            // FAILED is kept until a loaded order arrives; otherwise the state becomes SUBSCRIBED.
            if (subscribeState == OrderStatusRequest.FAILED) {
                setIconStatus(OrderIconStatus.FAILED)
            } else {
                subscribeState = OrderStatusRequest.SUBSCRIBED
                setIconStatus(OrderIconStatus.LOADING)
            }
        }
    }

    fun updateOptionsVisibility(record: Record?) {
        // Reads the order without the loaded check. A null order gives an empty status, so the row
        // is hidden.
        val order = subscription?.order
        val status = StringUtils.nullToEmpty(order?.getStatus())
        val isFilled = StringUtils.containsId(OrderStatus.FILLED.id, status)
        // The same record is passed as both arguments of hasOptions; the row shows only for filled
        // orders.
        optionsLayout?.visibility = if (isFilled && OptionsUtils.hasOptions(record, record)) View.VISIBLE else View.GONE
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        // Re-applies a recorded failure to the recreated views after a restore.
        updateFailedState()
    }

    override fun updateRecurringInvestment(record: Record?) {
        // Visibility is always updated, but the text, next occurrence and click handler are set
        // only when a record exists and the manager holds rows.
        m_recurringInvestment.visibility = if (isRecurringInvestmentAllowed(record)) View.VISIBLE else View.GONE
        if (record != null && !RecurringInvestmentManager.getInstance().isEmpty) {
            val row = RecurringInvestmentManager.getInstance().findRow(record.contract.conid())
            // Finding an existing row for the contract's conid switches the label to
            // update-or-cancel and shows the next occurrence.
            m_recurringInvestmentText.text = ResourceStrings.getString(if (row != null) R.string.IND_UPDATE_OR_CANCEL_RECURRING_INVESTMENT else R.string.IND_SET_UP_RECURRING_INVESTMENT)
            m_recurringInvestmentNextOccurrence.visibility = if (row != null) View.VISIBLE else View.GONE
            m_recurringInvestmentNextOccurrence.text = RecurringInvestmentManager.formatNextOccurrence(row)
            m_recurringInvestment.setOnClickListener {
                openRecurringInvestment()
            }
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // Creates the subscription first, with the arguments Bundle as its extra, before the views
        // below are bound.
        getOrCreateSubscription(arguments)

        m_cancelOrder = view.findViewById(R.id.action_cancel)
        bindRow(
            m_cancelOrder,
            R.drawable.ic_cancel_outline,
            R.attr.footerCloseForegroundColor,
            R.string.CANCEL,
            R.attr.footerCloseForegroundColor
        )
        // DIALOG_ORDER_CANCEL is matched in createDialog, whose confirm button runs cancelOrder.
        m_cancelOrder.setOnClickListener { showDialog(DIALOG_ORDER_CANCEL) }

        openedFromSwapOrder = arguments?.getBoolean(OPENED_FROM_SWAP_ORDER) ?: false

        m_modifyOrder = view.findViewById(R.id.action_modify)
        if (openedFromSwapOrder) {
            m_modifyOrder.visibility = View.GONE
        } else {
            bindRow(
                m_modifyOrder,
                R.drawable.ic_pen_to_square,
                textRes = R.string.MODIFY_ORDER,
            )
            m_modifyOrder.setOnClickListener {
                // Dismisses first, then starts the order intent from the listener's activity with
                // orderstatus_mode set to false.
                dismissListener?.apply {
                    onDismiss()
                    baseActivity.startActivity(
                        createOrderIntent()
                            .putExtra("impact.orderedit.orderstatus_mode", false)
                    )
                }
            }
        }

        optionsLayout =
            view.requireViewById<LinearLayout>(R.id.action_options).apply {
                bindRow(
                    this,
                    R.drawable.ic_layer_group,
                    textRes = R.string.IBAPI_MANAGE_OPTION_POSITION,
                )
                setOnClickListener {
                    dismissListener?.apply {
                        // Opens position protection before dismissing, which is the reverse of the
                        // modify row's order.
                        openPositionProtect()
                        onDismiss()
                    }
                }
            }

        m_transactionHistory = view.findViewById(R.id.action_transaction_history)
        bindRow(m_transactionHistory, R.drawable.ic_file_waveform, textRes = R.string.VIEW_TRANSACTION_HISTORY)
        m_transactionHistory.setOnClickListener {
            // Starts the history screen without dismissing this page.
            dismissListener?.apply {
                baseActivity?.startActivity(buildTransactionHistoryIntent())
            }
        }

        m_recurringInvestment = view.findViewById(R.id.action_recurring_investment)
        m_recurringInvestmentText = view.findViewById(R.id.recurring_investment_text)
        m_recurringInvestmentNextOccurrence = view.findViewById(R.id.recurring_investment_next_occurrence)

        m_done = view.findViewById(R.id.action_done)
        // The host activity turns this dismiss into a back press.
        m_done.setOnClickListener { dismissListener?.onDismiss() }

        m_orderStatusDescription = view.findViewById(R.id.description)
        m_orderDescription = view.findViewById(R.id.order_description)
        m_sizeAndFills = view.findViewById(R.id.size_and_fills)
    }

    /**
     * True only when a subscription exists and reports the order as cancellable; each refusal is
     * logged with its cause.
     */
    override fun isCancelAllowed(): Boolean {
        val subscriptionState = subscription
        return if (subscriptionState != null) {
            if (subscriptionState.isCancellable) {
                true
            } else {
                Logger.info("cancel is NOT allowed: orderStatus=${subscriptionState.order?.status}")
                false
            }
        } else {
            Logger.info("cancel is NOT allowed: null subscription")
            false
        }
    }

    /**
     * Unknown ids fall through to the base class.
     */
    override fun createDialog(dialogId: Int, bundle: Bundle?, activity: Activity): Dialog =
        when (dialogId) {
            DIALOG_ORDER_CANCEL -> CancelConfirmDialog(
                activity, DIALOG_ORDER_CANCEL,
            ) { cancelOrder() }

            else -> super.createDialog(dialogId, bundle, activity)
        }

    override fun initViews() {
        // Shows the customer-effort-score sheet in the child fragment manager when it is eligible,
        // keyed by the transaction id constant.
        BaseCustomerEffortScoreBottomSheet.showSheetIfEligible(
            CUSTOMER_EFFORT_SCORE_TRANSACTION_ID,
            childFragmentManager
        )
    }

    override fun onRecordUpdated(record: Record) {
        // The base class handles the record first; this fragment then refreshes the rows that
        // depend on it.
        super.onRecordUpdated(record)
        updateRecurringInvestment(record)
        updateOptionsVisibility(record)
    }

    companion object {
        /**
         * Dialog id shared by showDialog and createDialog.
         */
        const val DIALOG_ORDER_CANCEL = 12
        const val CUSTOMER_EFFORT_SCORE_TRANSACTION_ID = "367669969"
        const val OPENED_FROM_SWAP_ORDER = "atws.activity.impact.preview.opened_from_swap_order"

        /**
         * Creates the fragment without arguments; the host activity sets them from its intent
         * extras.
         */
        fun newInstance(): ImpactPostTradeExperienceFragment = ImpactPostTradeExperienceFragment()

    }
}
