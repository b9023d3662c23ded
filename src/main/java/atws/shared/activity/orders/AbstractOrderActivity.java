/*
 * Backs a screen that shows one contract's order and lets the user cancel it. The constructor
 * reads the contract, side and order id from the intent bundle. subscribeOnStart then asks the
 * registry for the order-type rules, starts the cancel timer, listens to the contract's record and
 * registers for recurring-investment changes, and unsubscribeOnStop undoes these steps. Record
 * changes reach the attached view on the UI thread. Cancel results arrive through the
 * OrderListener methods and show either a message or progress. When the cancel timer expires, the
 * progress ends and the record subscription is renewed so the order state is fetched again.
 */
package atws.shared.activity.orders;

import columns.ActionBarConfig;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.orders.OrderStatus;
import atws.shared.recurringinvestment.RecurringChangeListener;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import common.StringUtils;

import app.contract.ConidExchange;
import app.contract.ContractDetailsOpener;

import control.FieldFilter;
import control.Record;
import control.RecordListener;
import control.ControlRegistry;

import java.util.Map;

import oca.OcaView;

import orders.Order;
import orders.OrderCancelRequest;
import orders.OrderListener;
import orders.OrderRulesCallback;
import orders.OrderRulesResponse;
import orders.OrdersRequest;

/**
 * Base subscription for screens that show an order of one contract.
 */
public abstract class AbstractOrderActivity extends BaseActivityScreen implements OrderInteractionListener, OrderListener {

    /**
     * Id returned by the order-type rules request in subscribeOnStart; unsubscribeOnStop sends it
     * back to the registry.
     */
    public String subscriptionId;
    /**
     * Last rules response, written by rulesCallback on the thread that delivers it.
     */
    public OrderRulesResponse orderRules;

    public final ActionHelper.ReloadFlag reloadState = new ActionHelper.ReloadFlag();
    public final RecurringOrderTimer cancelTimer;
    /**
     * Long.MAX_VALUE when the intent carries no order id.
     */
    public final long orderId;
    public final char orderSide;
    public final Record record;
    public final ConidExchange conidExchange;
    public final RecurringChangeListener recurringChangeListener;

    /**
     * Created with true and passed to showProgress by showLoading; resetLoading resets it.
     */
    public final ActionHelper.LoadingGuard loadingGuard = new ActionHelper.LoadingGuard(true);

    /**
     * Shared listener for the contract record: subscribeRecord and unsubscribeRecord add and
     * remove this one instance, so a refresh swaps the same object.
     */
    public final RecordListener recordObserver = new RecordListener() {
        @Override
        public void onRecordChanged(final Record r, FieldFilter filter) {
            // Record callbacks are not assumed to run on the UI thread, so the view update is
            // posted.
            postOnUiThread(() -> notifyOca(r));
        }

        @Override
        public ActionBarConfig getActionConfig() {
            return createOrderInfo();
        }

        private void
        notifyOca(Record r) {
            // Only a view that is an OcaView with a live activity is told; any other view, or a
            // detached one, is skipped.
            ActivityCallbacks a = getActivityCallbacks();
            if (!(a instanceof OcaView)) {
                return;
            }
            if (a.getActivity() == null) {
                return;
            }
            ((OcaView) a).onRecordUpdate(r);
        }
    };

    /**
     * When the timer expires (the order is done, e.g. its cancel's status came), the progress that
     * the cancel's result shows ends and the record subscription is renewed to refresh the order
     * state. Timer events are ignored.
     */
    public final RecurringOrderTimer.TimerListener cancelCallback = new RecurringOrderTimer.TimerListener() {

        @Override
        public void
        onEvent(RecurringOrderTimer.TimerEvent t) {
        }

        @Override
        public void
        onExpired() {
            dismissProgress();
            refreshOrderState();
        }
    };

    /**
     * Receives the order-type rules asked for in subscribeOnStart.
     */
    public final OrderRulesCallback rulesCallback = new OrderRulesCallback() {
        @Override
        public void
        onResponse(final OrderRulesResponse response) {
            // The field is set at once, and the subclass hook runs later on the UI thread.
            orderRules = response;
            postOnUiThread(() -> onRulesReceived(response));
        }

        @Override
        public void
        onFailed(String errMsg) {
            // A failure is only logged, so orderRules keeps its previous value, which is null if
            // no response has ever arrived.
            logger().error(".IOrderRulesProcessor failed:" + errMsg);
        }
    };

    public AbstractOrderActivity(BaseSubscription.SubscriptionKey key, Bundle intentData) {
        super(key);

        // A change in recurring investments makes the attached RecordView redraw from the current
        // record.
        recurringChangeListener = new RecurringChangeListener() {
            @Override
            public void onRecurringInvestmentsChanged() {
                scheduleRecordRefresh();
            }
        };

        String conidExchangeString = intentData.getString("atws.activity.conidExchange", null);
        // A missing contract is rejected here, before any field that depends on it is built.
        if (conidExchangeString == null) {
            throw new IllegalArgumentException("CONID_EXCHANGE is mandatory but was not found");
        }
        conidExchange = new ConidExchange(conidExchangeString);
        // The record is created with destination "0" when ContractDetailsOpener requires a
        // destination, and with null otherwise.
        record = ControlRegistry.getInstance().createRecordForSymbol(new ConidExchange(conidExchangeString), ContractDetailsOpener.requiresDestination() ? "0" : null);
        // Bundle.getChar gives 0 when the side key is absent.
        orderSide = intentData.getChar("atws.act.contractdetails.orderSide");
        orderId = intentData.getLong("atws.act.order.orderId", Long.MAX_VALUE);
        // The timer is tied to this order id and reports to cancelCallback.
        cancelTimer = new RecurringOrderTimer(this, orderId, cancelCallback);
    }

    private void scheduleRecordRefresh() {
        postOnUiThread(this::notifyRecordChanged);
    }

    private void notifyRecordChanged() {
        // The attached callbacks are cast to RecordView; when none are attached, nothing is
        // notified.
        RecordView rv = (RecordView) getActivityCallbacks();
        Record r = getRecord();
        if (rv != null) {
            rv.onRecordChanged(r);
        }
    }

    public boolean isCancellable() {
        ControlRegistry tsc = ControlRegistry.getInstance();
        // All three checks must pass: the user is logged in, the subclass's order has been
        // submitted, and its normalized status allows cancellation.
        return tsc.isLoggedIn() && createOrderRequest().isSubmitted() && OrderStatus.cancellationAllowed(StringUtils.normalize(createOrderRequest().getStatus()));
    }

    public ConidExchange getConidExchange() {
        return conidExchange;
    }

    public abstract Order createOrderRequest();

    /** The order the screen is about, as its subscription builds it. */
    public Order getOrder() {
        return createOrderRequest();
    }

    @Override
    public void subscribeOnStart() {
        super.subscribeOnStart();
        ControlRegistry tsc = ControlRegistry.getInstance();
        // Asks for order-type rules for this contract and side; the answer comes to rulesCallback.
        subscriptionId = tsc.sendOrderTypeRequest(new OrderCancelRequest(conidExchange.getConidEx(), orderSide, null, null), rulesCallback);
        cancelTimer.start(true);
        subscribeRecord(getRecord());
        RecurringInvestmentManager.getInstance().addListener(recurringChangeListener);
    }

    @Override
    public void unsubscribeOnStop() {
        // Undoes subscribeOnStart: the record listener, the timer, the rules subscription and then
        // the recurring listener.
        unsubscribeRecord(getRecord());
        cancelTimer.stop();
        ControlRegistry tsc = ControlRegistry.getInstance();
        tsc.sendDispatcherText(subscriptionId);
        RecurringInvestmentManager.getInstance().removeListener(recurringChangeListener);
    }

    @Override
    public void detachSubscriptions(ActivityCallbacks a) {
        // The timer is detached before the base class drops the view.
        cancelTimer.detach();
        super.detachSubscriptions(a);
    }

    @Override
    public void attachRecord(ActivityCallbacks a) {
        super.attachRecord(a);
        Record r = getRecord();
        // Replays the current record to the newly attached view at once, without waiting for the
        // next change.
        recordObserver.onRecordChanged(r, null);
    }

    /**
     * Removes and then adds the listener, so the record is requested again and the view gets fresh
     * order state.
     */
    public final void refreshOrderState() {
        Record r = getRecord();
        unsubscribeRecord(r);
        subscribeRecord(r);
    }

    public final void subscribeRecord(Record r) {
        // An update is requested only when adding actually changed the listener set.
        if (r.addListener(recordObserver, true)) {
            ControlRegistry.getInstance().requestRecordUpdate(r);
        }
    }

    public final void unsubscribeRecord(Record r) {
        if (r.removeListener(recordObserver, true)) {
            ControlRegistry.getInstance().requestRecordUpdate(r);
        }
    }

    @Override
    public void onError(String error) {
        logger().error(".fail Order cancel failed: " + error);
        showCancelError(error);
    }

    @Override
    public void onResult(OrdersRequest request) {
        // A non-empty second reference is shown through showCancelError; when it is empty, only
        // progress is shown.
        final String orderId = request.getSecondRef();
        String msg = ".onOrderCancelled OK: " + orderId + ", failureList=" + request.getPendingRef();
        if (logger().isDebugEnabled()) {
            logger().debug(msg);
        }
        if (StringUtils.isNotEmpty(orderId)) {
            showCancelError(orderId);
        } else {
            showProgress(null);
        }
    }

    @Override
    public void showCancelError(String orderId) {
        // The text goes to the reload flag's message.
        reloadState.showMessage(orderId);
    }

    @Override
    public void resetLoading() {
        loadingGuard.reset();
    }

    @Override
    public void showLoading() {
        showProgress(loadingGuard);
    }

    @Override
    public void onOrderWarnings(Map warnings, Long permId, Long ticketId, String localId, String parentOrderRef) {
        // do nothing
    }

    @Override
    public void onActivityResume(Activity a) {
    }

    @Override
    public void onActivityPause(Activity a) {
    }

    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    public Record getRecord() {
        return record;
    }

    public RecurringOrderTimer getCancelTimer() {
        return cancelTimer;
    }

    public abstract ActionBarConfig createOrderInfo();

    public abstract void onRulesReceived(OrderRulesResponse response);

}
