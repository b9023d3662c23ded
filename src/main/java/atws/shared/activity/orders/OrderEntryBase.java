/*
 * Base subscription for an order ticket. Nearly every method forwards to the controller and yields
 * null, false or nothing while no controller is set. It also keeps a pending action and a selected
 * option. An overnight trading schedule loader is made lazily from the contract record's conidex,
 * and each loaded schedule refreshes the ticket through the controller's callbacks. Account
 * updates and recurring changes are posted to the platform before they touch the controller or the
 * view. The account listener is added and removed through the ControlRegistry by paired calls.
 */
package atws.shared.activity.orders;

import account.Account;
import account.AccountListener;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import atws.activity.orders.OvernightTradingScheduleResponse;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.recurringinvestment.RecurringChangeListener;

import records.RecordCallback;

import common.StringUtils;

import control.ContractRecord;
import control.EventContractData;
import control.Record;
import control.ControlRegistry;

import java.io.Serializable;
import java.util.Collection;

import orders.Order;
import orders.OrderListener;
import orders.OrderParamValue;
import orders.OrderRequest;
import orders.OrderRulesResponse;

import preview.OrderPreviewResult;

public abstract class OrderEntryBase extends OrderSubscription {
    /**
     * Runs later, once the ticket is ready. Resuming the subscription drops it, so an action
     * queued before a pause never fires.
     */
    public Runnable pendingAction;
    public KeyValueOption selectedOption;
    public OrderSubscriptionLogic controller;

    public OvernightTradingScheduleLoader scheduleLoader;

    public OrderEntryBase(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * onUpdate may arrive off the UI flow, so the refresh is posted. The controller null check
     * happens when the posted task runs, not when it is queued.
     */
    public final AccountListener accountListener = new AccountListener() {
        @Override
        public void onUpdate() {
            BaseTwsPlatform.post(() -> updateAccount());
        }

        private void updateAccount() {
            if (controller != null) {
                controller.refreshAccountData();
            }
        }
    };
    
    /**
     * Bound once to this instance, so the same listener object can be added and later removed.
     */
    public RecurringChangeListener recurringListener = this::onRecurringChange;

    /**
     * Casts the activity callbacks to the order entry view and hands it the current contract
     * record. Nothing happens while no view is attached.
     */
    private void notifyViewRecord() {
        OrderEntryView view = (OrderEntryView) getActivityCallbacks();
        if (view != null) {
            view.onRecordLoaded(getContractRecord());
        }
    }

    private void onRecurringChange() {
        BaseTwsPlatform.post(this::notifyViewRecord);
    }

    @Override
    public void onPauseSubscription() {
        // Only a FragmentActivity can own the two conditions view models, so other activities skip
        // the refresh. An existing schedule loader is asked to load again.
        Activity a = getActivity();
        if (a instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) a;
            OrderConditionsViewModel.forPrimary(fa).requestRefresh();
            OrderConditionsViewModel.forSecondary(fa).requestRefresh();
        }
        if (scheduleLoader != null) {
            scheduleLoader.loadSchedule();
        }
    }

    @Override
    public void onResumeSubscription() {
        // Clears the queued action first, so anything set before the pause can't run after the
        // resume.
        pendingAction = null;

        Activity a = getActivity();
        if (a instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) a;
            OrderConditionsViewModel.forPrimary(fa).onCleared();
            OrderConditionsViewModel.forSecondary(fa).onCleared();
        }

        // The base resume runs only after both conditions view models are cleared.
        super.onResumeSubscription();
    }

    public void setPreviewEnabled(boolean flag) {
        if (controller != null)
            controller.setCloseOnUnsubscribe(flag);
    }
    

    /** The contract the ticket is for: its controller's record (null without a controller). */
    public Record getContractRecord() {
        OrderEntryManager oc = controller;
        return oc != null ? oc.getRecord() : null;
    }

    public void setController(OrderSubscriptionLogic controller) {
        this.controller = controller;
    }

    public void setSide(EventContractData.Side value) {
        OrderEntryManager oc = controller;
        if (oc != null) {
            oc.setEventSide(value);
        }
    }

    public RecordCallback getOrderRequest() {
        RecordCallback result = null;
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            result = oc.getFullListener();
        }
        return result;
    }

    /**
     * The response itself isn't used here; only the order view is refreshed.
     */
    public final void onScheduleLoaded(OvernightTradingScheduleResponse response) {
        refreshOrderView();
    }

    public final void refreshOrderView() {
        OrderEntryManager oc = controller;
        OrderActivityCallbacks callback = oc != null ? oc.getCallbacks() : null;
        if (callback != null) {
            callback.showOvernightTradingSchedule();
        }
    }

    /** The overnight schedule is asked again (its loader is made first when there is none). */
    public void requestOvernightSchedule() {
        // The loader may stay null when there is no contract record, hence the second check.
        initScheduleLoader();
        if (scheduleLoader != null) {
            scheduleLoader.loadSchedule();
        }
    }

    /** The screen refreshes, so its title follows the current record. */
    public void refreshTitle() {
        OrderEntryManager oc = controller;
        OrderActivityCallbacks callback = oc != null ? oc.getCallbacks() : null;
        if (callback != null) {
            callback.onRefresh();
        }
    }

    /** A new order doesn't start from the defaults while its rules say ordering is unavailable. */
    public boolean isSimpleOrderBlocked() {
        OrderRulesResponse response = getOrderRules();
        // True only when a rules response and its rules both exist and the rules say the order is
        // unavailable. Missing rules count as not blocked.
        return response != null && response.getRules() != null && !response.getRules().isAvailable();
    }

    public Runnable getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void clearOrderInput() {
        OrderEntryManager oc = controller;
        if (oc != null) {
            oc.clearPreview();
        }
    }

    public OrderPreviewState getOrderFields() {
        return controller != null ? controller.getOrderDataHolder() : null;
    }

    public OrderPreviewResult.ImpactResponse getQuoteSnapshot() {
        OrderEntryManager oc = controller;
        return oc != null ? oc.getPreviewResult() : null;
    }

    public RecordCallback getCurrentPreview() {
        return controller != null ? controller.getOrderPreview() : null;
    }

    public OrderListener getPreparedOrder() {
        return controller != null ? controller.getCancelCallback() : null;
    }

    public Long getContractId() {
        OrderEntryManager oc = controller;
        return oc != null ? oc.getOrderId() : null;
    }

    public abstract OrderParamValue getOrderDefinition();

    public OvernightTradingScheduleResponse getOvernightSchedule() {
        return scheduleLoader != null ? scheduleLoader.getResponse() : null;
    }

    /**
     * Setter for price at client side
     *
     * @param newPrice - new price value to be set
     */
    public void setPriceValue(double newPrice) {
        OrderStateController oc = controller;
        if (oc != null) {
            oc.builder.setPrice(newPrice);
        }
    }

    public void setRecordValue(Record v, String recCode) {
        OrderEntryManager oc = controller;
        if (oc != null) {
            oc.applyRecordWithString(v, recCode);
        }
    }

    public void initScheduleLoader() {
        // Without a contract record, nothing is made or refreshed.
        final ContractRecord record = getContractRecord();
        if (record != null) {
            if (scheduleLoader == null) {
                // The first call only creates the loader, bound to the conidex it has now, and
                // does not load. Later calls refresh the view instead of creating a new loader.
                scheduleLoader = new OvernightTradingScheduleLoader(response ->
                        onScheduleLoaded(response), record.getConidex());
            } else {
                refreshOrderView();
            }
        }
    }

    public void refreshPreview() {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            oc.flushOrderViewModel();
        }
    }
    
    /** The order goes out: the ticket shows it is busy until the server answers. */
    public void onSubmitStarted() {
        setPreviewLoading(true);
    }

    public void submitOrderPayload() {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            // Hands the current order to the controller, which decides whether a preview request
            // is needed.
            oc.requestPreviewIfNeeded(getOrder());
        }
    }

    public abstract void initOrderUi();

    /** The ticket shows market data snapshots while the session streams none (snapshot mode). */
    public boolean shouldUseSnapshot(OrderEntryView view) {
        return ControlRegistry.getInstance().getSessionTracker().isSnapshotMode();
    }

    public void reloadPreview() {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            oc.flushPreviewRequests();
        }
    }
    
    public RecordCallback getCurrentPreviewAbstract() {
        return getCurrentPreview();
    }

    public abstract void setCurrentPreview(RecordCallback preview);
    
    public void registerAccountListener() {
        ControlRegistry.getInstance().addAccountListener(accountListener);
    }

    public void resetOrderEditor() {
        OrderEntryManager oc = controller;
        if (oc != null) {
            oc.resetRules();
        }
    }

    public void clearPreviewState() {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            oc.reconcileRecordSnapshot();
        }
    }

    public abstract OrderEntryTelemetryListener getOrderEditorState();

    public void setPreviewLoading(boolean loading) {
        // The flag changes only while an activity is attached; otherwise the call does nothing.
        if (getActivity() != null) {
            OrderSubscriptionLogic oc = controller;
            if (oc != null) {
                oc.setRefreshPending(loading);
            }
        }
    }

    public boolean isPreviewReady() {
        OrderSubscriptionLogic oc = controller;
        // Reports the controller's refresh-pending flag. It is false without a controller.
        return oc != null && oc.isRefreshPending();
    }

    public void cancelPendingRequest() {
        OrderEntryManager oc = controller;
        if (oc != null) {
            oc.cancelRequests();
        }
    }

    public void submitOrder(OrderRequest orderRequest) {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            // Passes the request on with this subscription's order request helper.
            oc.onOrderUpdated(orderRequest, getOrderRequestHelper());
        }
    }

    @Override
    public void reloadOrder() {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            // Reloading here only clears the refresh-pending flag set by setPreviewLoading.
            oc.setRefreshPending(false);
        }
    }

    /**
     * Creates an order request.
     */
    @Override
    public OrderRequest createOrderRequest() {
        OrderRequest result = null;
        OrderEntryManager oc = controller;
        OrderActivityCallbacks orderActivityCallbacks = oc != null ? oc.getCallbacks() : null;
        if (orderActivityCallbacks != null) {
            // Yields null when there is no controller or no callbacks. The four option flags are
            // passed as they stand.
            result = orderActivityCallbacks.createOrderRequest(new OrderRequestOptions(false, true, true, false));
        }
        return result;
    }

    public void unregisterAccountListener() {
        ControlRegistry.getInstance().removeAccountListener(accountListener);
    }

    @Override
    public void releaseLoading(ActionHelper.LoadState state) {
        // The state is read before the base release runs. In the reload state the preview is
        // cleared first.
        if (currentState() instanceof ActionHelper.ReloadFlag) {
            OrderSubscriptionLogic oc = controller;
            if (oc != null) {
                oc.clearPreview();
            }
        }
        super.releaseLoading(state);
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            // Account state is released after the base release, on every call that has a
            // controller.
            oc.releaseAccountState();
        }
    }

    public boolean isOrderValid() {
        OrderStateController oc = controller;
        return oc != null && oc.isRulesHandled();
    }

    public KeyValueOption getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(KeyValueOption selectedOption) {
        this.selectedOption = selectedOption;
    }

    @Override
    public Order getOrder() {
        OrderStateController oc = controller;
        return oc != null ? oc.getOrder() : null;
    }

    public OrderRulesResponse getOrderRules() {
        OrderEntryManager oc = controller;
        return oc != null ? oc.getRulesResponse() : null;
    }

    @Override
    public void showOrderError() {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            // The preview is cleared before the order is dropped, so no preview of an order that
            // is gone stays on the ticket.
            oc.clearPreview();
            oc.setOrder(null);
        }
    }

    public void setOrderPreview(RecordCallback listener) {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            oc.setFullListener(listener);
        }
    }

    /** The screen that shows the order's account: it gets the current account at once. */
    public void setAccountListener(atws.activity.orders.EditActivityCallback callback) {
        // Pushes the account once, at call time. A null callback or a missing account does
        // nothing.
        Account account = getAccount();
        if (callback != null && account != null) {
            callback.setAccount(account);
        }
    }

    public void onAccountUpdated(Account account) {
        OrderSubscriptionLogic oc = controller;
        if (oc != null) {
            oc.changeAccount(account);
        }
    }

    public void applyOrderParams() {
        // Uses the current order, which is null without a controller.
        requestOrderPreviewWithEuCostReport(getOrder());
    }

    public Collection getWarnings() {
        OrderEntryManager oc = controller;
        return oc != null ? oc.getWarnings() : null;
    }

    /**
     * A label/value pair that can be serialized, so a choice can be saved with the screen's state.
     */
    public static class KeyValueOption implements Serializable {
        public final String label;
        public final String value;

        public KeyValueOption(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public Boolean getBooleanValue() {
            // Only a value that Boolean.parseBoolean reads as true gives TRUE. Anything else gives
            // null rather than FALSE: "TRUE" gives TRUE, while "false" or a null value gives null.
            return Boolean.parseBoolean(value) ? Boolean.TRUE : null;
        }

        public String getValue() {
            return value;
        }
    }
}
