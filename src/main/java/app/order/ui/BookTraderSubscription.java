/*
 * Order entry subscription for the book trader screen that forwards its state and actions to one
 * OrderEngine created in the constructor. Lifecycle calls are cast to BookTraderOrderEntryActivity
 * and paired with the engine in a fixed order: attach gives the engine the activity before the
 * base class, release detaches the base class first, start runs the base class before the engine
 * and stop runs the engine first. Detaching clears the engine's order state, and a refreshEnabled
 * flag lets the panel block refreshes while it replaces the report.
 */
package app.order.ui;

import app.contract.SecurityType;

import orderpanel.BookTraderHost;
import orderpanel.OrderEngine;
import orderpanel.OrderStateHolder;

import android.app.Activity;
import android.app.Dialog;

import atws.activity.booktrader.BookTraderOrderEntryActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;

import control.Record;

import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import records.RecordCallback;

import account.Account;

import resources.ResourceStrings;

/**
 * Book trader order entry subscription delegating its work to the OrderEngine.
 */
public class BookTraderSubscription extends OrderEntryBase implements BookTraderHost {

    public final OrderEngine engine;

    public BookTraderSubscription(BaseSubscription.SubscriptionKey key, SecurityType secType, String conIdExchangeV,
                                  String toolId, char orderSideV, boolean sideMustMatch,
                                  Record record, OrderRulesResponse orderRulesResponse) {
        super(key);
        // This subscription is passed as both of the engine's first two arguments, so the engine
        // calls back into it.
        engine = new OrderEngine(this, this, secType, conIdExchangeV, toolId, orderSideV, sideMustMatch, record, orderRulesResponse);
    }

    @Override
    public void onAttach(Activity activity) {
        // Any activity other than a BookTraderOrderEntryActivity makes this cast throw
        // ClassCastException.
        BookTraderOrderEntryActivity bookTraderOrderEntryActivity = (BookTraderOrderEntryActivity)activity;
        attachActivity(bookTraderOrderEntryActivity);
    }

    @Override public void onStart()  {
        super.onStart();
        engine.onStart();
    }

    @Override
    public void onStop() {
        // The engine stops before the base class, the reverse of onStart.
        engine.onStop();
        super.onStop();
    }

    public void setAccount(Account value) {
        engine.setAccount(value);
    }

    /**
     * Refreshes the activity's presenter, clears the engine's saved state, then lets the base
     * class detach; a null activity skips only the presenter refresh.
     */
    public void detachActivity(BookTraderOrderEntryActivity activity) {
        if (activity != null) {
            activity.refreshPresenter();
        }
        OrderStateHolder.clearState(engine.getState());
        super.handleDetach(activity);
    }

    public OrderStateHolder getOrderState() {
        return engine.getOrderState();
    }

    @Override
    public void onDetach(Activity activity) {
        releaseActivity((BookTraderOrderEntryActivity) activity);
    }

    /** Request specific quantity. */
    public void applyQuantity(int qty, boolean paused) {
        engine.setQuantity(qty, paused);
    }

    public void attachActivity(BookTraderOrderEntryActivity activity) {
        engine.attach(activity);
        // The engine receives the activity before the base class records the attach.
        super.onAttach(activity);
    }

    public RecordCallback getPendingReport() {
        return engine.getPendingReport();
    }

    public void releaseActivity(BookTraderOrderEntryActivity activity) {
        // The base class detaches first and the engine last, the reverse of attachActivity.
        super.onDetach(activity);
        engine.detach(activity);
    }

    public void setBasePrice(double value) { engine.setBasePrice(value); }

    public boolean isSubmittable() { return engine.isSubmittable(); }

    public void refresh() {
        // While refreshEnabled is false the call is dropped, not queued.
        if (refreshEnabled) {
            engine.refresh();
        }
    }

    public boolean refreshEnabled = true;

    /** Whether a refresh reaches the engine (off while the panel replaces its report). */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** The order adapter's settings: the base price its prices stand around. */
    public void applySettings(double basePrice) {
        setBasePrice(basePrice);
    }

    /** Asks to cancel the order placed from this screen; OK sends the cancel. */
    public Dialog createDeleteOrderDialog() {
        // OK runs the engine's cancelOrder; Cancel has no action.
        return BaseUIUtil.createDialogSimple(getActivity(), ResourceStrings.getString(R.string.CANCEL_ORDER), android.R.string.ok,
                android.R.string.cancel, engine::cancelOrder, null);
    }

    /** The order could not go to the alternative exchange. */
    public Dialog createAltExchangeFailedDialog() {
        return BaseUIUtil.createDialogSimple(getActivity(), ResourceStrings.getString(R.string.ALT_EXCHANGE_FAILED), android.R.string.ok,
                0, null, null);
    }

    @Override
    public Account getAccount() {
        return engine.getAccount();
    }

    @Override
    public void handleDetach(Activity activity) {
        detachActivity((BookTraderOrderEntryActivity) activity);
    }

    /**
     * Creates the order request, passing the current time as a string.
     */
    @Override
    public OrderRequest createOrderRequest() {
        // The clock value in milliseconds becomes decimal text, for example 1234 becomes "1234".
        String timestamp = Long.toString(System.currentTimeMillis());
        return engine.createOrderRequest(OrderTypeToken.DEFAULT, timestamp);
    }

    @Override
    public Record getRecord() {
        return engine.getRecord();
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        return engine.getOrderRules();
    }

    public double getBasePrice() {
        return engine.getBasePrice();
    }

    @Override
    public boolean shouldRequestPdf() {
        return true;
    }

    /** The server's answer names the order placed (its id), which the delete dialog cancels. */
    @Override
    public void onOrderSubmitted(Long origId, Long newId, String errorMessage) {
        // The new id is stored in the engine before the base class resets its action tracker.
        engine.setOrderId(newId);
        super.onOrderSubmitted(origId, newId, errorMessage);
    }

    public void setReport(RecordCallback r) {
        engine.setReport(r);
    }
}
