/*
 * Shows the orders of a LiveOrdersSubscription in a table and handles editing and cancelling them.
 * The subscription's OrdersModel and its logic object hold the rows, columns and status filter.
 * The fragment builds an OrdersTableAdapter over that model, pushes column lists and the filter
 * into the logic, and reads the rows back for menus and cancel checks. A single-order cancel runs
 * in steps: the context menu stores an intent on the subscription, and a confirm dialog or an OCA
 * warning leads to openOrderFromIntent. That method calls startRwSwitch, whose result handler from
 * createRoRwSwitchLogic either cancels at once or asks for a time in a ManualCancelTimeDialog.
 * Cancel-all goes through numbered dialogs built in onCreateDialog, and onViewCreatedGuarded
 * rebinds the callbacks of time dialogs restored after recreation.
 */
package atws.activity.liveorders;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import app.orders.table.OrderRow;
import app.orders.table.OrdersModel;
import app.orders.table.OrdersTableAdapter;

import account.Account;
import account.AllocationDataHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import atws.app.R;
import atws.activity.base.BaseActivity;
import atws.activity.sydalio.WebAppColumnsChooserActivity;
import atws.activity.futuredelivery.DeliveryIntentActivity;
import atws.impact.transactionhistory.UnsupportedOrderBottomSheetFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.ManualCancelTimeDialog;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.PersistentSettings;
import atws.shared.transactionhistory.TransactionHistoryUtils;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.BaseUIUtil;
import atws.ui.table.TableListFragment;

import control.AppType;
import control.ControlRegistry;

import keys.KeyBase;
import managers.ManagerHolder;
import orderlogic.OrdersLogic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import orders.OrderInfo;
import orders.OrdersStatusFilter;
import orders.OrdersRequest;

import app.orders.ui.LiveOrdersSubscription;

import app.lorrevik.OrderListUtils;

import resources.ResourceStrings;

import common.StringUtils;

import utils.Logger;
import utils.dialog.DialogFactory;
import utils.dialog.TwsDialogFragment;

public class OrdersFragment extends TableListFragment<LiveOrdersSubscription> implements ConfigMenuListener {

    /**
     * Order whose manual cancel time dialog is open. It is set in showCancelOrderDialog, cleared
     * once that cancel is sent, and saved in onSaveState so the restored dialog can be rebound to
     * the same order.
     */
    public Long pendingCancelOrderId;
    /**
     * Set in onViewCreatedGuarded. The row, column and menu code below reads rows and layout from
     * it, so that code needs it to be set first.
     */
    public OrdersTableAdapter ordersAdapter;
    /**
     * When true, the next onRefreshData reloads the subscription once and resets the flag.
     */
    public boolean needsRefresh;
    /**
     * Run by the confirm action of dialog 134, which is built in onCreateDialog.
     */
    public final Runnable cancelAllTask = () -> cancelAllOrders();

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Rows are read again when the click is handled; a position past the current count is
            // only logged.
            if (ordersAdapter.getCount() > position) {
                OrderRow row = (OrderRow) ordersAdapter.getItem(position);
                // Separator rows carry no order, so clicks on them do nothing.
                if (!row.isSeparator()) {
                    onOrderClick(view, row);
                }
            } else { // Size changed between click event and processing.
                getLogger().warning(".m_listItemClick.onItemClick Adapter size changed since click event");
            }
        }
    };

    /**
     * Takes the cancel intent that onContextItemSelected stored on the subscription. If the
     * intent's order is still known to the logic, it calls startRwSwitch with the order id and
     * account, which the handler from createRoRwSwitchLogic reads back as order_id and
     * account_allocation_id.
     */
    private void openOrderFromIntent() {
        LiveOrdersSubscription c = (LiveOrdersSubscription) getSubscription4();
        if (c == null)
            return;

        Intent curIntent = c.getIntent();
        // Cleared before use, so one stored intent leads to at most one switch.
        c.setIntent(null);
        Long orderId = null;
        Bundle bundle = null;
        if (curIntent != null && (bundle = curIntent.getExtras()) != null)
            orderId = bundle.getLong("atws.act.order.orderId");

        if (orderId != null) {
            OrdersLogic orderManager = (ManagerHolder) c.getTableModel().getLogic();
            int rowIx = orderManager == null ? -1 : orderManager.indexOf(orderId);
            // A negative index means the order is no longer in the logic; this is reported with
            // the already-filled toast.
            if (rowIx >= 0) {
                final String allocationAccount = bundle.getString("atws.act.order.account");
                Bundle b = new Bundle();
                b.putLong("order_id", orderId);
                b.putString("account_allocation_id", allocationAccount);
                getSubscriptionRegistry().startRwSwitch(b);
            } else {
                Activity act = getActivity();
                if (act != null)
                    Toast.makeText(act, R.string.ORDER_HAS_ALREADY_BEEN_FILLED, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If no listed account requires a manual cancel time, all orders of the current account are
     * cancelled at once with a null time; otherwise a time dialog asks first. Example: rows from
     * one account that needs no manual time give a one-element set, anyCancellable returns false,
     * and the cancel is sent directly.
     */
    private void cancelAllOrders() {
        Set<Account> accounts = collectCancellableAccounts();
        if (accounts.isEmpty() || !anyCancellable(accounts)) {
            cancelAllOrdersOfAccount(null);
        } else {
            showCancelAllOrdersDialog();
        }
    }

    /**
     * Makes the same decision as cancelAllOrders, but for the account-or-group cancel sent by
     * cancelAccountOrdersWithTime.
     */
    private void cancelAllAccountOrders() {
        Set<Account> accounts = collectCancellableAccounts();
        if (accounts.isEmpty() || !anyCancellable(accounts)) {
            cancelAccountOrdersWithTime(null);
        } else {
            showCancelAllAccountDialog();
        }
    }

    @Override
    public int getListViewId() {
        return R.id.orders_list;
    }

    @Override
    public String getScreenName() {
        return "OrdersFragment";
    }

    @Override
    public BaseTableAdapter getTableAdapter() {
        return ordersAdapter;
    }

    /**
     * Adds the red destructive cancel-all entry. Choosing it runs checkCancelAllAllowed rather
     * than cancelling directly.
     */
    public void addCancelAllAction(List<PageConfigContext> ret) {
        PageConfigContext cancelAllAction = new PageConfigContext(
                ResourceStrings.getString(R.string.ORDERS_CANCEL_ALL_MENU_TITLE),
                PageConfigContext.PageConfigType.ACTION,
                this::checkCancelAllAllowed, null, "CancelAllOrders",
                Integer.valueOf(R.drawable.tds_popcan_destructive_on_dark));
        cancelAllAction.setShowDivider(false);
        // The same colour attribute is used for both the text and the icon.
        Integer redColor = R.attr.redColor;
        cancelAllAction.setTextColorAttr(redColor);
        cancelAllAction.setIconColorAttr(redColor);
        ret.add(cancelAllAction);
    }

    /**
     * Checked in onContextItemSelected before the OCA membership test; a subclass returning false
     * skips that warning.
     */
    public boolean isContextMenuEnabled() {
        return true;
    }

    /**
     * Shows a confirm dialog only when the logic allows cancel-all. Dialog 31 (account or group
     * cancel) is used in transaction history mode when the model has an account group; dialog 134
     * (all orders of the current account) is used otherwise. A refusal shows the
     * already-in-process toast, and with no logic object nothing happens.
     */
    public final void checkCancelAllAllowed() {
        OrdersModel ordersModel = ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel();
        OrdersLogic manager = (OrdersLogic) ordersModel.getLogic();
        if (manager == null)
            return;

        if (manager.canCancelAll()) {
            if (isTransactionHistoryMode() && ordersModel.getAccountGroup() != null) {
                getSubscriptionRegistry().showDialog(31);
            } else {
                getSubscriptionRegistry().showDialog(134);
            }
        } else {
            Context context = getContext();
            if (context != null)
                Toast.makeText(context, ResourceStrings.getString(R.string.ORDERS_ALREADY_IN_PROCESS), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one cancel request for all orders of the current account, passing the account code
     * with -1 as the order id, through the cancel processor. The time is passed on as given,
     * including null. No request goes out when no account is current.
     */
    public final void cancelAllOrdersOfAccount(Long ManualOrderCancelTime) {
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        if (account != null) {
            OrdersRequest rq = OrdersRequest.createRequest(account.getAccountCode(), -1L, null, ManualOrderCancelTime);
            ControlRegistry.getInstance().sendOrder(rq, ((LiveOrdersSubscription) getOrCreateSubscription2()).getCancelProcessor());
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.live_orders_fragment, null);
    }

    /**
     * Cancels one order by id with no account code; the time is null when no manual cancel time
     * applies.
     */
    public final void cancelOrderWithAccount(Long orderId, Long ManualOrderCancelTime) {
        ControlRegistry.getInstance().sendOrder(OrdersRequest.createRequest(null, orderId, null, ManualOrderCancelTime), ((LiveOrdersSubscription) getOrCreateSubscription2()).getCancelProcessor());
    }

    public void setConidExchange(ConidExchange conidExchange) {
        ((LiveOrdersSubscription) getOrCreateSubscription2()).changeConid(conidExchange);
    }

    /** The page came in sight: its orders model is shown again (it resumes and redraws its rows). */
    public void refreshView() {
        ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel().onShown();
    }

    /** The page left sight: its orders model is hidden (it stops following the orders until shown). */
    public void clearView() {
        ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel().onHidden();
    }

    /**
     * Only marks the next onRefreshData to reload; nothing is reloaded here.
     */
    public void setPendingRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    public OrdersTableAdapter createAdapter(OrdersModel ordersModel) {
        return new OrdersTableAdapter(this, ordersModel);
    }

    /**
     * Each of these callbacks reads the dialog's selected time only when it runs, that is, when
     * the dialog's button fires.
     */
    public final Runnable allOrdersCancelCallback(final ManualCancelTimeDialog dialog) {
        return () -> cancelAllWithTime(dialog);
    }

    public final Runnable accountCancelCallback(final ManualCancelTimeDialog dialog) {
        return () -> cancelAccountWithTime(dialog);
    }

    public final Runnable orderCancelCallback(final ManualCancelTimeDialog dialog, final Long orderId) {
        return () -> cancelOrderWithTime(orderId, dialog);
    }

    @Override
    public LiveOrdersSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return createController(key, args);
    }

    /**
     * Builds the subscription with a ConidExchange taken from the atws.activity.conidExchange
     * argument. The ConidExchange is null when there are no arguments or StringUtils.isNotNull
     * rejects the string.
     */
    public LiveOrdersSubscription createController(BaseSubscription.SubscriptionKey key, Object... args) {
        Bundle bundle = getArguments();
        String symbol = bundle == null ? null : bundle.getString("atws.activity.conidExchange");
        ConidExchange conid = !StringUtils.isNotNull(symbol) ? null : new ConidExchange(symbol);

        return new LiveOrdersSubscription(conid, key);
    }

    /**
     * The subscription's filter key serves as this page's data provider.
     */
    public KeyBase getDataProvider() {
        return ((LiveOrdersSubscription) getOrCreateSubscription2()).getFilter();
    }

    @Override
    public void onRefreshData() {
        // Before the base refresh, the logic gets two lists. One holds every column it may need:
        // the subscription's defaults plus all current layout columns. The other holds the
        // layout's preview columns. Example: defaults [A,B] and layout columns [B,C] give
        // [A,B,B,C]; duplicates are passed on unchanged.
        List<String> previewColumns = new ArrayList<>();
        // Both names refer to the same list.
        List<String> columnsToCreate = previewColumns;

        // create list of columns for possible modification
        List<String> transColumns = new ArrayList<>(LiveOrdersSubscription.defaultColumns());
        List<String> curColumns = ordersAdapter.getLayout().allColumnIds();
        if (!Logger.isNullOrEmpty(curColumns)) {
            transColumns.addAll(curColumns);
        }
        // create list of selected columns
        List<String> selectedColumns = ordersAdapter.getLayout().previewColumns();
        if (!Logger.isNullOrEmpty(selectedColumns))
            columnsToCreate.addAll(selectedColumns);

        OrdersLogic manager = (ManagerHolder) ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel().getLogic();

        manager.setAllColumns(transColumns);
        manager.setPreviewColumns(columnsToCreate);

        // Runs after the logic has the new column lists; the pending reload and the adapter's
        // column refresh come after it.
        super.onRefreshData();

        // The flag is cleared before the reload, so one setPendingRefresh(true) causes exactly one
        // reload.
        if (needsRefresh) {
            needsRefresh = false;
            ((LiveOrdersSubscription) getOrCreateSubscription2()).reload();
        }

        ordersAdapter.refreshColumns();
    }

    public boolean applyFilter(KeyBase f, boolean isRefresh) {
        return ((LiveOrdersSubscription) getOrCreateSubscription2()).applyFilter(f, isRefresh);
    }

    @Override
    public void onSaveState(Bundle outState) {
        // The pending order id is written only while a single-order time dialog is pending;
        // onViewCreatedGuarded reads it back when that dialog fragment is restored.
        outState.putBoolean("ACTIVITY_STORED", true);
        if (pendingCancelOrderId != null) {
            outState.putLong("pendingCancelOrder", pendingCancelOrderId);
        }

        super.onSaveState(outState);
    }

    /**
     * Returns set of accounts with cancellable orders.
     */
    public final Set<Account> collectCancellableAccounts() {
        // Skips null rows, rows without an order, orders whose status does not allow cancelling,
        // and account ids that AllocationDataHolder cannot resolve. The set holds each account
        // once, however many of its orders qualify.
        Set<Account> ret = new HashSet<>();
        @SuppressWarnings("unchecked")
        List<OrderRow> orders = ordersAdapter.getRows();
        for (OrderRow cur : orders) {
            OrderInfo oi = cur != null ? cur.getOrder() : null;
            if (oi != null && OrderStatus.cancellationAllowed(oi.getStatus())) {
                Account account = AllocationDataHolder.findAccount(cur.getAccountId());
                if (account != null) {
                    ret.add(account);
                }
            }
        }
        return ret;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // Turn off default table header
        View headerContainer = findViewById(R.id.static_table_headers_container);
        if (headerContainer != null) {
            headerContainer.setVisibility(View.GONE);
        }

        OrdersModel ordersModel = ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel();
        ListView lvv = getListView();

        // Set adapter
        ordersAdapter = createAdapter(ordersModel);
        // The model and the list share this one adapter.
        ordersModel.attachAdapter(ordersAdapter);
        lvv.setNestedScrollingEnabled(true);
        lvv.setAdapter(ordersAdapter);
        lvv.setOnItemClickListener(itemClickListener);

        // The empty view is bound to the list and adapter. updateFilter(false) then sets the
        // status filter from the settings without refreshing the logic.
        BaseUIUtil.bindEmptyViewToTableView(view, lvv, ordersAdapter);
        updateFilter(false);

        // A long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(lvv);

        View anchorView = view.findViewById(2131428945);
        if (anchorView != null) {
            // Stretches the anchor view to the full screen width of the host activity.
            anchorView.getLayoutParams().width = ScreenMetrics.getScreenWidthOf(getActivity());
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // Setup confirmation dialog if one is active.
        ManualCancelTimeDialog cancelOrderTimeDialogFragment = (ManualCancelTimeDialog) fragmentManager.findFragmentByTag("manualCancelTime");
        // A dialog fragment restored by the fragment manager comes back without its button
        // listener, so each open time dialog is found by its tag and rebound. The single-order
        // dialog also needs the order id from the saved state, so it is rebound only when that
        // state exists.
        if (cancelOrderTimeDialogFragment != null && savedInstanceState != null) {
            long pendingOrderToCancel = savedInstanceState.getLong("pendingCancelOrder");
            pendingCancelOrderId = pendingOrderToCancel;
            bindDialogCallback(cancelOrderTimeDialogFragment, orderCancelCallback(cancelOrderTimeDialogFragment, pendingOrderToCancel));
        }
        ManualCancelTimeDialog cancelAccountTimeDialogFragment = (ManualCancelTimeDialog) fragmentManager.findFragmentByTag("manualCancelAllTime");
        if (cancelAccountTimeDialogFragment != null) {
            bindDialogCallback(cancelAccountTimeDialogFragment, accountCancelCallback(cancelAccountTimeDialogFragment));
        }
        ManualCancelTimeDialog cancelAllTimeDialogFragment = (ManualCancelTimeDialog) fragmentManager.findFragmentByTag("manualCancelAllOrderTime");
        if (cancelAllTimeDialogFragment != null) {
            bindDialogCallback(cancelAllTimeDialogFragment, allOrdersCancelCallback(cancelAllTimeDialogFragment));
        }
        // Results of the OCA warning dialog arrive here under its tag, tied to this fragment's
        // lifecycle.
        getChildFragmentManager().setFragmentResultListener(OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG, this,
                (s, bundle) -> onWarningResult(s, bundle));
    }

    /**
     * Returns true as soon as one account needs a manual cancel time; an empty collection gives
     * false.
     */
    public final boolean anyCancellable(Collection<Account> accounts) {
        for (Account account : accounts) {
            if (account.isManualCancelTimeRequired())
                return true;
        }
        return false;
    }

    /**
     * Transaction history mode needs both the impact app type and the transaction history flag in
     * the fragment arguments.
     */
    public boolean isTransactionHistoryMode() {
        return AppType.impact() && TransactionHistoryUtils.hasTransactionHistoryFlag(getArguments());
    }

    public final void cancelAllWithTime(ManualCancelTimeDialog manualOrderCancelTime) {
        cancelAllOrdersOfAccount(manualOrderCancelTime.getSelectedTimeMillis());
    }

    public final void cancelAccountWithTime(ManualCancelTimeDialog manualCancelAccountOrderTime) {
        cancelAccountOrdersWithTime(manualCancelAccountOrderTime.getSelectedTimeMillis());
    }

    public final void cancelAccountOrdersWithTime(Long ManualOrderCancelTime) {
        Account selAccount = ControlRegistry.getInstance().getCurrentAccount();
        if (selAccount == null)
            return; // no account selected

        // Cancels for the current account or group with the adapter page's group key and no order
        // id. It uses the forced cancel processor instead of the normal one.
        OrdersRequest oc = OrdersRequest.createRequest(selAccount.getAccountOrGroup(), null, ordersAdapter.getPage().getGroupKey(), ManualOrderCancelTime);
        ControlRegistry.getInstance().sendOrder(oc, ((LiveOrdersSubscription) getOrCreateSubscription2()).getForcedCancelProcessor());
    }

    /**
     * Runs when dialog 12 is declined. It drops the stored cancel intent and removes the dialog,
     * so a later openOrderFromIntent finds nothing.
     */
    public final void clearPendingCancel(Activity actCtx) {
        final LiveOrdersSubscription orderController = (LiveOrdersSubscription) getSubscription4();
        if (orderController != null) {
            orderController.setIntent(null);
        }
        actCtx.removeDialog(12);
    }

    public final void cancelOrderWithTime(Long orderId, ManualCancelTimeDialog fragment) {
        cancelOrderWithAccount(orderId, fragment.getSelectedTimeMillis());
        // The pending id is cleared only after the request has been sent.
        pendingCancelOrderId = null;
    }

    private static final String OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG = "OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG";

    public final void onWarningResult(String s, Bundle bundle) {
        // Only result code 1 from the OCA warning continues the cancel; other codes leave the
        // stored intent as it is.
        if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
            openOrderFromIntent();
        }
    }

    public void openColumnsChooser() {
        // Opens the web app columns chooser on the shared orders layout from BaseLayoutManager.
        final TableLayout l = BaseLayoutManager.ordersLayout();
        WebAppColumnsChooserActivity.start(requireActivity(), l);
    }

    /**
     * Pushes the subscription's filter key into the logic, or null when there is no filter, and
     * refreshes it. Without a logic object, only a warning is logged.
     */
    public void applyOrderFilter() {
        LiveOrdersSubscription c = (LiveOrdersSubscription) getOrCreateSubscription2();
        OrdersLogic manager = (ManagerHolder) c.getTableModel().getLogic();
        if (manager != null) {
            KeyBase filter = c.getFilter();
            manager.setFilterKey(filter != null ? filter.getKey() : null);
            manager.refresh();
        } else { // something went wrong
            getLogger().warning(".onFilter can't filter. Logic component was not found");
        }
    }

    /**
     * A modifiable order opens DeliveryIntentActivity when it is a future delivery and the modify
     * screen otherwise. If the impact app does not support its security type,
     * UnsupportedOrderBottomSheetFragment is shown instead. A non-modifiable order shows the
     * subscription's order dialog. An order without a conid-exchange string, or a host that is not
     * a BaseActivity, only logs and shows a toast.
     */
    public void onOrderClick(View view, OrderRow orderRow) {
        Activity act = getActivity();

        OrderInfo oi = orderRow.getOrder();
        String conidExch = oi != null && oi.getConidExchange() != null ? oi.getConidExchange().getConidExString() : null;
        if (conidExch != null && act instanceof BaseActivity) {
            if (OrderUtils.isModifiable(oi.getStatus())) {
                SecurityType type = SecurityType.fromCode(oi.getSecTypeCode());
                // The supported-type check applies only in the impact app; other app types open
                // any modifiable order.
                if (!AppType.impact() || SecurityType.isSupported(type, oi.getSubType())) {
                    if (oi.isFutureDelivery()) {
                        final Bundle b = new Bundle();
                        b.putString("atws.activity.conidExchange", conidExch);
                        final Intent scanIntent = BaseUIUtil.createIntent(getContext(), DeliveryIntentActivity.class, b);
                        getSubscriptionRegistry().startActivity(scanIntent);
                    } else {
                        Intent modifyOrder = BaseOrderEditFragment.createModifyIntent(act, oi, null, null);
                        getSubscriptionRegistry().startActivity(modifyOrder);
                    }
                } else {
                    UnsupportedOrderBottomSheetFragment.newInstance(oi).showIn(getParentFragmentManager());
                }
            } else {
                ((LiveOrdersSubscription) getOrCreateSubscription2()).showOrderDialog(oi);
            }
        } else {
            getLogger().warning(".m_listItemClick.onItemClick Click on order without conidExch: " + orderRow.getOrder() + " activity: " + act);
            Toast.makeText(act, ResourceStrings.getString(R.string.com_error_no_conidexch_info_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the persistent show-all-orders setting and refreshes the logic with the new status
     * filter; updateFilter ignores the setting in transaction history mode.
     */
    public void toggleShowPending() {
        PersistentSettings settings = PersistentSettings.instance;
        settings.setShowAllOrders(!settings.showAllOrders());
        updateFilter(true);
    }

    @Override
    public List<PageConfigContext> getConfigContexts() {
        List<PageConfigContext> ret = new ArrayList<>();

        // Transaction history mode offers only cancel-all and the columns chooser. Otherwise,
        // cancel-all is left out for orders-only pages, and a separator and the only-show-pending
        // check box follow the columns entry.
        if (isTransactionHistoryMode()) {
            addCancelAllAction(ret);
            PageConfigContext tableConfig = new PageConfigContext(
                    ResourceStrings.getString(R.string.COLUMNS_CHOOSER_MENU_TITLE),
                    PageConfigContext.PageConfigType.ACTION,
                    this::openColumnsChooser, null, "Columns");
            ret.add(tableConfig);
            return ret;
        }

        if (!TransactionHistoryUtils.hasOrdersOnlyFlag(getArguments())) {
            addCancelAllAction(ret);
        }
        PageConfigContext tableConfig = new PageConfigContext(
                ResourceStrings.getString(R.string.COLUMNS_CHOOSER_MENU_TITLE),
                PageConfigContext.PageConfigType.ACTION,
                this::openColumnsChooser, null, "Columns");
        ret.add(tableConfig);

        ret.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));

        OrdersLogic manager = (ManagerHolder) ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel().getLogic();
        // The check box is ticked when the logic's current status filter does not show all orders;
        // toggling it runs toggleShowPending.
        boolean showAll = OrdersStatusFilter.showAll(manager.getStatusFilter());

        PageConfigContext pendingOnlyConfig = new PageConfigContext(ResourceStrings.getString(R.string.ORDERS_ONLY_SHOW_PENDING_LABEL),
                PageConfigContext.PageConfigType.CHECK_BOX,
                this::toggleShowPending, !showAll, "OnlyShowPending");
        ret.add(pendingOnlyConfig);
        return ret;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity actCtx) {
        // Builds this fragment's dialogs by id. Dialog 31 confirms cancelAllAccountOrders and
        // dialog 134 runs cancelAllTask. Dialog 12 confirms a single order cancel, running
        // openOrderFromIntent on yes and clearPendingCancel on no. Other ids go to the base class.
        if (id == 31) {
            return BaseUIUtil.createCancelAllDialog(
                    () -> cancelAllAccountOrders(),
                    actCtx);
        }
        if (id == 134) {
            return BaseUIUtil.createCancelAllDialog(cancelAllTask,
                    actCtx);
        }
        if (id == 12) {
            return BaseUIUtil.createConfirmDialog(actCtx,
                    ResourceStrings.getString(R.string.LAYOUT_MANAGER_REFRESH_CONFIRM), R.string.CREATE_PENDING_ORDER,
                    R.string.NO, () -> openOrderFromIntent(), () -> clearPendingCancel(actCtx));
        }
        return super.onCreateDialog(id, args, actCtx);
    }

    public void updateFilter(boolean isRefresh) {
        OrdersLogic ordersModel = (OrdersLogic) ((LiveOrdersSubscription) getOrCreateSubscription2()).getTableModel().getLogic();
        // Show-all is used only outside transaction history mode and only when the persistent
        // setting is on; every other case uses OrdersStatusFilter.NONE. The logic is refreshed
        // only when isRefresh is true.
        ordersModel.setStatusFilter((!isTransactionHistoryMode() && PersistentSettings.instance.showAllOrders()) ? OrdersStatusFilter.ALL : OrdersStatusFilter.NONE);
        if (isRefresh) {
            ordersModel.refresh();
        }
    }

    public final void bindDialogCallback(ManualCancelTimeDialog dialog, Runnable r) {
        dialog.setButtonListener(ManualCancelTimeDialog.createButtonListener(r, null, null));
        // The dialog gets its title and confirm caption once its buttons are bound.
        dialog.setDefaultArguments();
    }

    /**
     * Each of the three show methods binds the callback before show and uses the tag that
     * onViewCreatedGuarded looks up when rebinding after recreation.
     */
    public final void showCancelAllOrdersDialog() {
        final ManualCancelTimeDialog manualCancelAllOrdersTime = new ManualCancelTimeDialog();
        bindDialogCallback(manualCancelAllOrdersTime, allOrdersCancelCallback(manualCancelAllOrdersTime));
        manualCancelAllOrdersTime.show(getChildFragmentManager(), "manualCancelAllOrderTime");
    }

    public final void showCancelAllAccountDialog() {
        final ManualCancelTimeDialog manualCancelAccountOrderTime = new ManualCancelTimeDialog();
        bindDialogCallback(manualCancelAccountOrderTime, accountCancelCallback(manualCancelAccountOrderTime));
        manualCancelAccountOrderTime.show(getChildFragmentManager(), "manualCancelAllTime");
    }

    public final void showCancelOrderDialog(final Long orderId) {
        final ManualCancelTimeDialog manualCancelOrderTime = new ManualCancelTimeDialog();
        // Stored before the dialog is shown, so onSaveState can keep it while the dialog is open.
        pendingCancelOrderId = orderId;
        bindDialogCallback(manualCancelOrderTime, orderCancelCallback(manualCancelOrderTime, orderId));
        manualCancelOrderTime.show(getChildFragmentManager(), "manualCancelTime");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cancel item is recognised by its title, which must match the CANCEL_ORDER string
        // used in onCreateContextMenu.
        if (StringUtils.areEqual(item.getTitle(), ResourceStrings.getString(R.string.CANCEL_ORDER))) {
            Activity act = getActivity();
            if (act != null) {
                boolean showWarning = false;
                Intent intent = item.getIntent();
                if (intent != null) {
                    long ordId = intent.getLongExtra("atws.act.order.orderId", -1);
                    // A missing order id reads as -1 and skips the OCA check, so the plain confirm
                    // dialog follows.
                    if (ordId != -1) {
                        Map<Long, OrderInfo> orders = ((ManagerHolder) ((LiveOrdersSubscription) getOrCreateSubscription2()).tableModel.getLogic()).getOrderStore().getOrdersById();
                        if (orders != null && isContextMenuEnabled()) {
                            // The selected order is checked against all orders in the logic's
                            // store; an id missing from the map passes null as the order.
                            showWarning = OrderListUtils.isOcaMember(new ArrayList<>(orders.values()), orders.get(ordId));
                        }
                    }
                }
                ((LiveOrdersSubscription) getOrCreateSubscription2()).setIntent(item.getIntent());
                // The item's intent has just been stored on the subscription, and both dialogs
                // lead to openOrderFromIntent, which reads it.
                if (!showWarning) {
                    // Shows order cancel confirmation dialog.
                    act.showDialog(12);
                } else {
                    // Show OCA cancel warning dialog.
                    FragmentManager fm = getChildFragmentManager();
                    // An OCA warning that is already showing is not added a second time.
                    if (fm.findFragmentByTag(OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG) == null) {
                        // Its result is handled in onWarningResult.
                        TwsDialogFragment.newInstance(DialogFactory.ocaCancelWarning(), null)
                                .show(fm, OCA_CANCEL_WARNING_DIALOG_FRAGMENT_TAG);
                    }
                }
            }
            // The cancel item counts as handled even when no activity is attached.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info comes from the list registered in onViewCreatedGuarded, so it is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        super.onCreateContextMenu(menu, v, menuInfo);
        // Pickup selected order
        final int position = info.position;
        @SuppressWarnings("unchecked")
        final List<OrderRow> data = ordersAdapter.getRows();
        // A position past the current rows gives no item, and only orders whose status allows
        // cancelling get the cancel entry.
        final OrderRow orderRow = data.size() > position ? data.get(position) : null;
        OrderInfo oi = orderRow != null ? orderRow.getOrder() : null;
        if (oi != null && OrderStatus.cancellationAllowed(oi.getStatus())) {
            MenuItem mi = menu.add(Menu.NONE, 0, 0, ResourceStrings.getString(R.string.CANCEL_ORDER));
            // The intent carries the order id and account id that onContextItemSelected and
            // openOrderFromIntent read back.
            final Intent intent = new Intent();
            intent.putExtra("atws.act.order.orderId", orderRow.getOrderId());
            intent.putExtra("atws.act.order.account", orderRow.getAccountId());
            mi.setIntent(intent);
        }
    }

    @Override
    public ActivityResultHandler createRoRwSwitchLogic() {
        return new ActivityResultHandler(this) {
            @Override
            public String loggerName() {
                return "OrdersFragment.RoRwSwitchLogic";
            }

            @Override
            public boolean processResult(Activity activity, Intent intent) {
                // If the base handler does not take the result, the order id from the switch
                // bundle is cancelled; a missing order_id reads as Long.MIN_VALUE. Accounts
                // needing a manual cancel time get the time dialog through cancelOrderById; others
                // get a direct cancel with no time. Either way the result counts as handled.
                if (super.processResult(activity, intent)) {
                    return true;
                } else {
                    Long orderId = intent.getLongExtra("order_id", Long.MIN_VALUE);
                    if (Account.needsManualCancelTime(intent.getStringExtra("account_allocation_id"))) {
                        cancelOrderById(OrdersFragment.this, orderId);
                    } else {
                        cancelOrderWithAllocation(OrdersFragment.this, orderId, null);
                    }
                    return true;
                }
            }
        };
    }

    /**
     * The static helpers let the anonymous result handler above reach this fragment's cancel
     * methods.
     */
    public static void cancelOrderWithAllocation(OrdersFragment fragment, Long orderId, Long time) {
        fragment.cancelOrderWithAccount(orderId, time);
    }

    public static void cancelOrderById(OrdersFragment fragment, Long orderId) {
        fragment.showCancelOrderDialog(orderId);
    }
}
