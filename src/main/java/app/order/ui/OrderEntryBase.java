/*
 * Shared base for order entry subscriptions that leaves start, stop, order submission and error
 * display empty and links order reloads to the activity's busy flag, so a reload makes the buttons
 * respond again. A zero price is rejected with a message followed by a reload. A submission result
 * resets the action tracker.
 */
package app.order.ui;

import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.OrderSubscription;

import control.Record;

import resources.ResourceStrings;

/**
 * Base class for the order entry subscriptions.
 */
public abstract class OrderEntryBase extends OrderSubscription {

    /**
     * Reset whenever an order submission result arrives.
     */
    public ActionHelper.Tracker subscriptionState = new ActionHelper.Tracker();

    public OrderEntryBase(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public void onStart() {
        // intentionally empty
    }

    /** The order screen is back in front: its buttons respond again. */
    public void onActivityResume() {
        clearBusyFlag();
    }

    public final void clearBusyFlag() {
        // The current activity must be an OrderEntryActivity; when there is none, nothing is
        // cleared.
        OrderEntryActivity activity = (OrderEntryActivity) getActivity();
        if (activity != null) activity.clearBusy();
    }

    @Override
    public void onStop() {
        // intentionally empty
    }

    public boolean isPriceValid(double price) {
        // Only exactly zero is rejected; negative prices pass this check.
        if (price == 0.0) {
            String err = ResourceStrings.getString(2132084691);
            showMessage(err);
            reloadOrder();
            return false;
        }
        return true;
    }

    @Override
    public void reloadOrder() {
        // The busy flag is cleared on the activity through runOnActivity.
        runOnActivity(this::clearBusyFlag);
    }

    /** The order is for the screen's record. */
    @Override
    public Record getOrderRecord() {
        return getRecord();
    }

    @Override
    public void submitOrder(final Long orderId, Long whatIfOrderId, boolean executed) {
        // intentionally empty
    }

    @Override
    public void showOrderError() {
        // intentionally empty
    }

    @Override
    public void onOrderSubmitted(Long origId, Long newId, String errorMessage) {
        subscriptionState.reset();
    }
}
