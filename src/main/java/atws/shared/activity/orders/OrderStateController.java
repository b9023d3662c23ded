/*
 * Order entry manager for one existing order, which it reads and writes through liveDataHolder's
 * response data. Once that order's status is done or cancelled, rules responses and rules failures
 * are logged and dropped instead of dispatched, so setOrder changes how later rules calls behave.
 * Preview start and editor close hide or show the screen through the callbacks, but only while a
 * preview result exists. A rules refresh reaches the callbacks only while the subscription has a
 * pending request, and forwarding it sets rulesHandled.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import atws.shared.orders.OrderStatus;

import control.Record;

import orders.Order;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

public abstract class OrderStateController extends OrderEntryManager {

    /**
     * Set to true here only by onRulesRefreshed, after the rules have been forwarded to the
     * callbacks.
     */
    public boolean rulesHandled;
    public Double quantity;

    public final OrderSubscription holder;

    public OrderStateController(OrderEntryBuilder builder) {
        super(builder);
        holder = builder.getSubscription();
    }

    @Override
    public void dispatchRulesResponse(OrderRulesResponse rules, OrderRulesType type, String errorMessage, char side, Record rec) {
        if (!isOrderDone()) {
            super.dispatchRulesResponse(rules, type, errorMessage, side, rec);
        } else {
            LOG.info("Order done: handleOrderRules ignored");
        }
    }

    @Override
    public void onRulesFailed(OrderRulesType orderRulesType, String errorMessage) {
        if (!isOrderDone()) {
            super.onRulesFailed(orderRulesType, errorMessage);
        } else {
            LOG.info(String.format("Order done:handleOrderRulesFail \"%s\" ignored", errorMessage));
        }
    }

    public Order getOrder() {
        return (Order) liveDataHolder.getResponseData().getValue();
    }

    public void setOrder(Order order) {
        liveDataHolder.setResponseData(order);
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public boolean isOrderDone() {
        Order order = getOrder();
        // A null status is turned into a string before the check. With no order at all the result
        // is false, so rules still pass through.
        return order != null && OrderStatus.doneOrCancelled(StringUtils.nullableToString(order.getStatus()));
    }

    public boolean isRulesHandled() {
        return rulesHandled;
    }

    @Override
    public void onPreviewStart() {
        if (getPreviewResult() != null) {
            getCallbacks().onHide();
        }
    }

    @Override
    public void onEditorClosed() {
        if (getPreviewResult() != null) {
            getCallbacks().onShow();
        }
    }

    @Override
    public void onRulesRefreshed(OrderRulesResponse response, char side) {
        if (holder.getPendingRequest() != null) {
            getCallbacks().onOrderRules(response, side);
            rulesHandled = true;
        }
    }
}
