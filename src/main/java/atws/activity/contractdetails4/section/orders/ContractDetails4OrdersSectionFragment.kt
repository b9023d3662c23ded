/*
 * Lists one contract's live orders and recurring investment actions inside contract details. It
 * keeps a header, summary and actions area in step with a BottomSheetToHeaderViewModel shared with
 * the parent fragment. onAttach builds the section logic and record, onCreateViewGuarded fetches
 * the shared view model, and onViewCreatedGuarded finds the header views and observes titleMode.
 * The orders model calls refreshRunnable, which is added in onRestoreHook and removed in
 * onPostCreate. It recounts orders into headerState, updates header visibility and pushes fresh
 * rows to an open "ORDER_SHEET" bottom sheet. Row clicks open an investment, select the order, or
 * show that sheet, whose row the OrderSheetHost subscription remembers so onRestoreHook can set
 * the sheet up again.
 */
package atws.activity.contractdetails4.section.orders

import atws.app.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsOrderBottomSheet
import atws.activity.contractdetails.OrdersAdapter
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.activity.orders.CompactOrderRowColumn
import atws.activity.orders.OrderActionsViewModel
import atws.activity.orders.posttrade.LorreVikAvailability
import atws.impact.contractdetails3.sections.BaseContractDetailsOrdersFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.orders.OrderUtils
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.util.BaseUIUtil
import atws.shared.util.RecordUtils
import contractdetails.ContractDetailsOrdersSubscription
import control.ControlRegistry
import orderrows.BaseOrderRow
import orderlist.OrderRowAdapter
import orders.OrderTypeToken
import ordersheet.OrderSheetHost
import app.orders.table.AbstractOrdersPage
import app.orders.table.InvestmentOrderRow
import app.orders.table.OrderRow
import resources.ResourceStrings
import common.StringUtils
import utils.FeaturesHelper

class ContractDetails4OrdersSectionFragment : BaseContractDetailsOrdersFragment(), ContractDetails4FragmentHost {

    /**
     * Set in onAttach; getSectionLogic throws IllegalStateException if it is read before then.
     */
    private var sectionLogic: ContractDetails4SectionFragLogic? = null

    /**
     * Assigned in onCreateViewGuarded; onOrderChanged checks isInitialized because it can run
     * without it.
     */
    lateinit var m_headerViewModel: BottomSheetToHeaderViewModel
    /**
     * These three view references are found in onViewCreatedGuarded and nulled in clearRootView;
     * BaseUIUtil receives them possibly null.
     */
    private var headerView: View? = null
    private var summaryView: View? = null
    private var actionsView: View? = null

    /**
     * When expanded, the header hides and exactly one of actions or summary shows. Actions show
     * only for exactly one order on a single account, and the first row then becomes the selected
     * order. For example, ordersCount 1 on a single account shows actions, while ordersCount 2
     * shows the summary. When collapsed, all three views are visible.
     */
    private fun updateHeaderVisibility() {
        if (m_headerViewModel.isExpanded) {
            BaseUIUtil.setVisibleOrGone(headerView, false)
            val state = m_headerViewModel.headerState.value
            val showActions = (state != null && state.ordersCount == 1 && ControlRegistry.getInstance().getAllocationHolder().isSingleAccount())
            BaseUIUtil.setVisibleOrGone(actionsView, showActions)
            BaseUIUtil.setVisibleOrGone(summaryView, showActions.not())
            if (showActions && !subscription.ordersModel.rows.isEmpty()) {
                m_headerViewModel.selectedOrder.value = subscription.ordersModel.rows[0] as BaseOrderRow
            }
        } else {
            BaseUIUtil.setVisibleOrGone(headerView, true)
            BaseUIUtil.setVisibleOrGone(actionsView, true)
            BaseUIUtil.setVisibleOrGone(summaryView, true)
        }
    }

    /** The rows of the orders list changed (its adapter tells): the list shows once it has rows; the header, summary and actions follow them. */
    override fun onOrderChanged() {
        updateVisibility()
        if (::m_headerViewModel.isInitialized) {
            updateHeaderVisibility()
        }
    }

    /**
     * Logs and returns early when the row or the contract details data is missing. Otherwise it
     * computes an availability summary for the order, and the sheet gets the order, every order in
     * the store as OCA candidates, and whether actions are AVAILABLE.
     */
    private fun initSheetFromOrder(row: OrderRow?, sheet: ContractDetailsOrderBottomSheet) {
        if (row == null) {
            logger.err(".initSheetFromOrder can't init Order bottom sheet due row is null")
            return
        }
        val contractData = sectionLogic?.contractDetailsData ?: run {
            logger.err(".initSheetFromOrder can't init Order bottom sheet due CD data is null")
            return
        }
        val data = row.orderInfo()
        if (data != null) {
            val summaryRow = LorreVikAvailability.buildLorreVikAvailability(row.status(), data.trailingPercent != null, OrderTypeToken.getByKey(data.clearingIntent), record, data.lotSize, data.isAllowPartial)
            sheet.onOrderUpdated(row)
            // This is null when the filter has no order store, and the sheet then receives null.
            val ocaRows = subscription.ordersModel.filter.orderStore?.ordersById?.values?.toList()
            sheet.setOcaOrders(ocaRows)
            sheet.setData(row, contractData, summaryRow.availability == OrderActionsViewModel.OrderActionAvailability.AVAILABLE)
        } else {
            logger.err(".initSheetFromOrder can't initialize bottom sheet. Record is null")
        }
    }

    /**
     * Does anything only while hosted, with a sheet showing and a remembered sheet row. Each row
     * whose orderId equals the sheet row's updates the sheet, and the OCA list is rebuilt from the
     * orderInfo of the given rows.
     */
    private fun updateOrderSheets(orderRows: List<BaseOrderRow>) {
        if (hostActivity != null) {
            val sheetLiveOrder = childFragmentManager.findFragmentByTag("ORDER_SHEET")
            val bottomSheetRow = (subscription as OrderSheetHost?)?.sheetRow()
            if (sheetLiveOrder != null && bottomSheetRow != null) {
                for (liveOrderOrRow in orderRows) {
                    if (StringUtils.areEqual(liveOrderOrRow.orderId(), bottomSheetRow.orderId())) {
                        val sheet = sheetLiveOrder as ContractDetailsOrderBottomSheet
                        sheet.onOrderUpdated(liveOrderOrRow)
                        sheet.setOcaOrders(orderRows.mapNotNull { it.orderInfo() })
                    }
                }
            }
        }
    }

    override fun shouldLayoutListView() = true
    override fun getOrdersLayoutId() = R.layout.contract_spec_live_orders_part
    override fun getLogName() = "ContractDetails4OrdersSectionFragment"
    override fun getSectionLogic() = sectionLogic ?: throw IllegalStateException("Fragment logic was not initialized")
    override fun getFragmentSubscription() = getSectionLogic().mainModel

    override fun createAdapter(ordersModel: AbstractOrdersPage): OrderRowAdapter =
            OrdersAdapter(activity, ordersModel, this, CompactOrderRowColumn(CompactOrderRowColumn.CompactOrderRowViewHolder.CompactOrderRowViewHolderParams()), R.layout.embedded_order_row_compact)

    /**
     * The subscription is an OrderSheetHost, which is why other methods cast it to read or update
     * the sheet row.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ContractDetailsOrdersSubscription {
        return OrderSheetHost(key, getSectionLogic(), getSectionLogic().cdData)
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateViewGuarded(inflater, container, savedInstanceState)
        // Scoping to the parent fragment makes the header view model shared with the parent, not
        // private to this fragment.
        val model = ViewModelProvider(requireParentFragment())
        m_headerViewModel = model.get(BottomSheetToHeaderViewModel::class.java)
        return view
    }

    override fun onBeforeDestroy() {
        // The section logic is destroyed before the base teardown runs.
        sectionLogic?.let { it.onDestroy() }
        super.onBeforeDestroy()
    }

    override fun clearRootView() {
        headerView = null
        summaryView = null
        actionsView = null
        sectionLogic?.unregisterRefreshReceiver()
        super.clearRootView()
    }

    override fun getPageFactory() = getSectionLogic().parentActivity
    /**
     * Kept as a single instance so that the same object can be both added and removed as the
     * orders model listener.
     */
    val refreshRunnable = Runnable { refreshModel(this) }

    override fun onPostCreate() {
        // The listener is removed before super.onPostCreate; it is added again in onRestoreHook.
        subscription.ordersModel.removeListener(refreshRunnable)
        super.onPostCreate()
    }

    override fun onRestoreHook() {
        subscription.ordersModel.addListener(refreshRunnable)
        // A sheet that is still shown, such as after recreation, is set up again from the row the
        // subscription remembered.
        val sheetLiveOrder = childFragmentManager.findFragmentByTag("ORDER_SHEET") as ContractDetailsOrderBottomSheet?
        val bottomSheetRow = (subscription as OrderSheetHost?)?.sheetRow()
        if (sheetLiveOrder != null && bottomSheetRow != null) {
            initSheetFromOrder(bottomSheetRow, sheetLiveOrder)
        }
        super.onRestoreHook()
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        headerView = view.findViewById(R.id.headerLayout)
        summaryView = view.findViewById(R.id.content)
        actionsView = view.findViewById(R.id.portfolio_actions_view)
        m_headerViewModel.titleMode.observe(this) { updateHeaderVisibility() }
    }

    override fun onAttach(context: Context) {
        // The section logic and record are set before super.onAttach runs; getSectionLogic and
        // record depend on this order.
        sectionLogic = ContractDetails4SectionFragLogic(requireArguments(), this)
        record = sectionLogic?.record
        super.onAttach(context)
    }

    override fun createDialog(id: Int, bundle: Bundle?, activity: Activity): Dialog? = when (id) {
        // Dialog 12 is the cancel hint shown over an open order sheet. Its two callbacks remove
        // the dialog and then either refresh the sheet's allocation or clear its cancel-dialog
        // flag. With no sheet, the base dialog is used.
        12 -> {
            val sheetLiveOrder = childFragmentManager.findFragmentByTag("ORDER_SHEET") as ContractDetailsOrderBottomSheet?
            if (sheetLiveOrder != null) {
                sheetLiveOrder.setCancelDialogShown(true)
                BaseUIUtil.createDialogSimple(activity, ResourceStrings.getString(R.string.ORDER_CANCELED_HINT_TEXT), R.string.YES, R.string.WAIT, { dismissOrderSheet(activity, sheetLiveOrder) }, { cancelOrderSheet(activity, sheetLiveOrder) })
            } else {
                super<BaseContractDetailsOrdersFragment>.createDialog(id, bundle, activity)
            }
        }
        else -> super<BaseContractDetailsOrdersFragment>.createDialog(id, bundle, activity)
    }

    /**
     * Checks run in order: missing activity, investment row (which opens the investment), missing
     * order info, empty contract JSON, and then the faGroup cancellation rule. If cancellation is
     * not allowed, the click does nothing.
     */
    override fun onRowClick(row: OrderRow) {
        val activity = hostActivity
        if (activity == null) {
            logger.err("onLiveOrderClick Error occurred. Activity is null")
            return
        }
        if (row is InvestmentOrderRow) {
            RecurringInvestmentManager.openInvestment(activity, row.investment.id(), row.investment.details())
            return
        }
        val data = row.orderInfo()
        if (data != null) {
            if (StringUtils.isEmpty(data.contractJson)) {
                logger.err(".onLiveOrderClick Click on order without conidExch: $data")
                Toast.makeText(activity, ResourceStrings.getString(R.string.WARN_ORDER_NOT_AVAILABLE_FOR_CONTRACT), Toast.LENGTH_SHORT).show()
                return
            }
            if (OrderUtils.isCancellationAllowed(data.faGroup)) {
                when {
                    // Tradable orders go straight to onOrderSelected unless the feature flag
                    // forces the sheet.
                    data.isTradable && !FeaturesHelper.instance().isOrderSheetAlwaysShown() -> onOrderSelected(data, null)
                    // The sheet is shown only while fragment state is unsaved, because show
                    // commits a fragment transaction and that fails after state is saved. The row
                    // is then stored for restore.
                    !childFragmentManager.isStateSaved -> {
                        val sheetLiveOrder = ContractDetailsOrderBottomSheet()
                        initSheetFromOrder(row, sheetLiveOrder)
                        sheetLiveOrder.show(childFragmentManager, "ORDER_SHEET")
                        (subscription as OrderSheetHost?)?.updateSheetRow(row)
                    }
                    else -> logger.err(".onLiveOrderClick bottom sheet dialog was not shown due childFragmentManager has been saved")
                }
            }
        } else {
            logger.err(".onLiveOrderClick can't open order. Record is null")
        }
    }

    private fun cancelOrderSheet(activity: Activity, sheet: ContractDetailsOrderBottomSheet) {
        activity.removeDialog(12)
        sheet.setCancelDialogShown(false)
    }

    private fun dismissOrderSheet(activity: Activity, sheet: ContractDetailsOrderBottomSheet) {
        activity.removeDialog(12)
        sheet.refreshAllocation()
    }

    override fun createSubscriptionKeyImpl(className: String, base: BaseSubscription.SubscriptionKey?, channel: Int): BaseSubscription.SubscriptionKey =
            super.createSubscriptionKeyImpl("${className}_${getSectionLogic().conid}", base, channel)

    companion object {
        // Only BaseOrderRows with order info are passed to the open sheet. Investment actions for
        // the record's conid are added to the total and cancellable counts. For example, 3 orders
        // with 1 filled and 2 cancellable, plus 2 actions, gives HeaderState(5, 1, 4).
        private fun refreshModel(fragment: ContractDetails4OrdersSectionFragment) {
            fragment.apply {
                val ordersModel = subscription.ordersModel
                val orders = ordersModel.rows
                val orderRows = ArrayList<BaseOrderRow>()
                for (order in orders) {
                    if (order is BaseOrderRow &&
                            (order.orderInfo() != null)) {
                        orderRows.add(order)
                    }
                }
                val investmentActionCount = RecurringInvestmentManager.getInstance().actionsFor(record!!.contractInfo().conid()).size
                m_headerViewModel.headerState.value = BottomSheetToHeaderViewModel.HeaderState(RecordUtils.countOrders(ordersModel) + investmentActionCount, RecordUtils.countFilledOrders(ordersModel), RecordUtils.countCancellableOrders(ordersModel) + investmentActionCount)
                updateHeaderVisibility()
                updateOrderSheets(orderRows)
            }
        }
    }
}
