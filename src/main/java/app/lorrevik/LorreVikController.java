/*
 * Links one order-entry screen to its order record. It returns either the builder's record or, for
 * adjustable order types, the order record looked up by order id, forwards record changes to a
 * preview callback, and sends initial, position and secondary bracket rule requests. Call order
 * matters: subscribeListeners attaches the preview listener and starts the recurring timer,
 * attachActivity and detachActivity bind the callback to the activity, and cleanup reverses the
 * subscription. The parent order fetched by requestOrder is exposed as LiveData, and received
 * rules release the matching request guard before going to the subscription.
 */
package app.lorrevik;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import atws.activity.contractdetails.ContractDetailsSectionHolder;
import atws.activity.orders.LorreVikActivity;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.orders.AttachOrderBuilder;
import atws.shared.activity.orders.OrderActivityCallbacks;
import atws.shared.activity.orders.OrderEntryBuilder;
import atws.shared.activity.orders.OrderEntryManager;
import atws.shared.activity.orders.RecurringOrderTimer;
import atws.shared.util.BaseUIUtil;

import records.RecordCallback;

import control.OrderTypes;
import control.PriceRule;
import control.Record;
import control.RecordListener;
import control.ControlRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

import orders.OrderInfo;
import orders.OrderQueryCallback;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;
import orders.RootFragment;
import orders.TimeInForce;

import common.StringUtils;

import utils.Logger;
import utils.NumberUtils;

public class LorreVikController extends OrderEntryManager {

    public final LorreVikSubscription m_subscription;
    public final BaseActivityScreen _subscriptionHost;
    /**
     * Preview callback set through setRecordCallback. enableAdjust, attachActivity and
     * detachActivity call it without a null check, so it must be set before any of them.
     */
    public RecordCallback _previewListener;
    /**
     * Set only after position-based bracket rules have been sent, so later previews don't request
     * them again. Only requestPositionRules reads or sets it.
     */
    public final AtomicBoolean _secondaryRulesRequested = new AtomicBoolean();
    /**
     * Registered with order snapshots in subscribeRecord, it forwards changes only while a preview
     * callback is set.
     */
    public final RecordListener _recordListener = new RecordListener() {
        @Override
        public void onRecordChanged(Record r) {
            if (_previewListener != null) {
                _previewListener.onRecordChanged(r);
            }
        }
    };
    public final OrderActivityCallbacks _host;
    /**
     * When true, getRecord returns the order record instead of the builder's record. It starts
     * from the builder record's order type and only enableAdjust turns it on.
     */
    public boolean _isAdjustable;
    /**
     * Order record cache. getOrderRecord refills it on each call while it is still null.
     */
    public Record _cachedRecord;
    public final MutableLiveData<RootFragment> _currentOrder = new MutableLiveData<>();

    public LorreVikController(LorreVikSubscription subscription, OrderEntryBuilder builder) {
        super(builder);
        m_subscription = subscription;
        final Record r = builder.getRecord();
        _isAdjustable = OrderTypes.isAdjustable(r.orderType());
        if (_isAdjustable) {
            // The lookup can find nothing yet; getOrderRecord then retries later.
            _cachedRecord = ControlRegistry.getInstance().findRecord(getRecordOrderId());
        }
        _host = builder.getProvider();
        _subscriptionHost = subscription;
        // The builder's record is registered in the content loader's state under its own key.
        getBaseState().putRecord(r.key(), r);
    }

    public ChartCallbacks getBaseState() {
        // The cast requires the subscription's content loader to implement ChartCallbacks.
        return (ChartCallbacks) _subscriptionHost.getContentLoader();
    }

    private Record getOrderRecord() {
        if (_cachedRecord == null) {
            _cachedRecord = ControlRegistry.getInstance().findRecord(getRecordOrderId());
        }
        return _cachedRecord;
    }

    public final String getRecordOrderId() {
        // Always read from the builder's record, so the id stays the same whichever record
        // getRecord returns.
        return super.getRecord().getOrderId();
    }

    public Record getRecord() {
        return _isAdjustable ? getOrderRecord() : super.getRecord();
    }

    public RecordCallback getRecordCallback() {
        return _previewListener;
    }

    public void setRecordCallback(RecordCallback _previewListener) {
        this._previewListener = _previewListener;
    }

    public void requestSecondaryRules(OrderStatusRecord orderStatusRecord, OrderRulesResponse preview) {
        Logger.log("requestSecondaryRules orderStatusRecord=" + orderStatusRecord, true);
        PriceRule priceRule = preview.getPriceRule();
        OrderRulesType orderRulesType = OrderRulesType.ATTACH_BRACKET;
        OrderTypeToken orderType = OrderTypeToken.fromCode(orderStatusRecord.orderType());
        // Only a LIMIT order sends its limit price as the bracket's limit price. Any other order
        // type sends its plain price there instead, and both are parsed with the preview's price
        // rule.
        boolean isLimit = (orderType == OrderTypeToken.LIMIT);
        String orderTypeCode = orderType.code();
        Number quantity = orderStatusRecord.quantity();
        boolean isCashQuantity = orderStatusRecord.isCashQuantity();
        String limitPriceString = orderStatusRecord.limitPrice();
        String priceString = orderStatusRecord.price();
        Double limitPrice = priceRule.parsePriceOrNull(isLimit ? limitPriceString : priceString);
        Double stopPrice = priceRule.parsePriceOrNull(orderStatusRecord.stopPrice());
        Double auxPrice = orderStatusRecord.auxPrice();
        Double extraAuxPrice = orderStatusRecord.extraAuxPrice();
        // Secondary brackets are always requested with DAY time in force and without default
        // routing.
        String timeInForce = TimeInForce.DAY.getCode();
        Boolean useDefaultRouting = Boolean.FALSE;
        String comments = orderStatusRecord.comments();

        // The quantity fills exactly one of the two quantity slots: the first for a share
        // quantity, the second for a cash quantity. The stop price fills two slots.
        requestSecondaryRules(orderRulesType, OrderRules.create(priceRule, orderRulesType, false,
                !isCashQuantity ? quantity : null, isCashQuantity ? quantity : null, orderStatusRecord.entryPrice(),
                orderTypeCode, limitPrice, stopPrice, stopPrice,
                auxPrice, extraAuxPrice, timeInForce, useDefaultRouting,
                comments, null, null, null).json);
    }

    public void requestPositionRules(OrderRulesResponse preview) {
        // Sends at most once per controller. It is skipped without a preview and after a
        // successful send.
        if (preview == null || _secondaryRulesRequested.get()) {
            return;
        }
        PriceRule priceRule = preview.getPriceRule();
        final OrderRulesType orderRulesType = OrderRulesType.ATTACH_BRACKET;
        final Record contractPositionRecord = super.getRecord();
        // Position size comes from the contract record's field for this account. A null parse
        // result counts as 0, and the sign is dropped, so a position of -300 becomes a size of
        // 300.
        final Double dS = NumberUtils.parseDoubleOrNull(ContractDetailsSectionHolder.resolveFieldValue(contractPositionRecord, m_subscription.getAccountId()));
        double sizeAbs = (dS) == null ? 0d : Math.abs(dS.doubleValue());
        final String type = OrderTypeToken.STOP.code();
        String stopPrice = AttachOrderBuilder.resolvePrice(contractPositionRecord, preview);

        String tif = TimeInForce.DAY.getCode();
        Boolean useDefaultRoutingAndQualityDepthTicks = Boolean.FALSE;

        // Without a resolvable stop price nothing is sent and the flag stays unset, so a later
        // preview can try again.
        if (StringUtils.isEmpty(stopPrice)) {
            return;
        }

        Logger.log("requestSecondaryRules for position", true);

        requestSecondaryRules(orderRulesType, OrderRules.create(priceRule, orderRulesType, false, sizeAbs, null, null,
                type, null, stopPrice, stopPrice, null, null, tif, useDefaultRoutingAndQualityDepthTicks,
                null, null, null, null).json);
        // Set only after the request has gone out, which is what blocks later calls.
        _secondaryRulesRequested.set(true);
    }

    /** The parent order of the exit strategy, once requestOrder has it. */
    public LiveData<RootFragment> getCurrentOrder() {
        return _currentOrder;
    }

    /**
     * Asks the server for the parent order by its id; the answer becomes the current order and the
     * host hears onOrderChanged.
     */
    public void requestOrder(long orderId, boolean includeDetails) {
        // postValue lets the answer arrive on any thread, and the host notification is moved to
        // the main thread. Errors reach the callbacks directly, on whichever thread reports them.
        ControlRegistry.getInstance().sendOrderQuery(orderId, includeDetails, 0, new OrderQueryCallback() {
            @Override
            public void onOrder(OrderInfo order) {
                _currentOrder.postValue(new RootFragment(order));
                BaseUIUtil.runOnMainThread(() -> getCallbacks().onOrderChanged());
            }

            @Override
            public void onError(String error) {
                getCallbacks().orderRequestFailed(error);
            }
        });
    }

    /** Stops following the order's record (adjustable orders follow it, see subscribeRecord). */
    public void unsubscribeRecord() {
        if (_isAdjustable) {
            // Non-adjustable orders never subscribed in subscribeRecord's path, so there is
            // nothing to stop.
            ControlRegistry.getInstance().sendSnapshotFor(getRecordOrderId());
        }
    }

    public void subscribeRecord() {
        // Snapshots for the order id carry the order field set and flow through _recordListener.
        // If an activity is attached it is refreshed, and the cast assumes it is a
        // LorreVikActivity.
        ControlRegistry.getInstance().requestSnapshot(getRecordOrderId(), _recordListener, OrderTypes.ORDER_FIELDS);
        final Activity act = _host.getActivity();
        if (act != null) {
            ((LorreVikActivity) act).onRefresh();
        }
    }

    public void enableAdjust() {
        // Only the first call has an effect. It switches getRecord to the order record, pushes
        // that record to the preview callback (null if the lookup finds nothing) and starts the
        // order subscription.
        if (!_isAdjustable) {
            _isAdjustable = true;
            _cachedRecord = ControlRegistry.getInstance().findRecord(getRecordOrderId());
            _previewListener.onRecordChanged(_cachedRecord);
            subscribeRecord();
        }
    }

    public boolean shouldProcessRules(OrderRulesResponse orderRulesResponse, OrderRulesType orderRulesType) {
        return false;
    }

    public void subscribeListeners() {
        if (super.getRecord().addListener(_previewListener, true)) {
            ControlRegistry.getInstance().requestRecordUpdate(super.getRecord());
        }

        // Adjustable orders also follow their order record.
        if (_isAdjustable) {
            subscribeRecord();
        }

        // The timer may be absent, in which case nothing starts.
        final RecurringOrderTimer timer = getRecurringTimer();
        if (timer != null) {
            timer.start(false);
        }
    }

    public void requestInitialRules() {
        // Initial rules always use the builder's record, even for adjustable orders.
        requestRulesDefault(super.getRecord(), getOrderSide(), OrderRulesType.INITIAL);
    }

    public void cleanup() {
        // Reverses subscribeListeners: removes the listener, ends the order snapshot, stops the
        // timer and cancels pending requests.
        super.getRecord().removeListener(_previewListener, true);
        if (_isAdjustable) {
            ControlRegistry.getInstance().sendSnapshotFor(getRecordOrderId());
        }
        final RecurringOrderTimer timer = getRecurringTimer();
        if (timer != null) {
            timer.stop();
        }
        cancelRequests();
    }

    @Override
    public void onRulesRefreshed(OrderRulesResponse response, char action) {
        (OrderRulesType.secondary(response.getRulesType()) ? secondaryRulesGuard : initialRulesGuard).finish();
        m_subscription.onRulesReceived(response);
    }

    public void detachActivity(Activity host) {
        super.onActivityPaused(host);
        // The callback drops its activity so updates stop reaching a paused screen.
        _previewListener.setListener(null);
    }

    public void attachActivity(Activity host) {
        super.onActivityResumed(host);
        // The cast assumes the host is a LorreVikActivity. While the subscription is active,
        // adjustable orders refresh first, then the callback receives the current record, which is
        // the order record for adjustable orders.
        _previewListener.setListener((LorreVikActivity) host);
        if (_subscriptionHost.isActive()) {
            if (_isAdjustable) {
                ((LorreVikActivity) host).onRefresh();
            }
            _previewListener.onRecordChanged(getRecord());
        }
    }
}
