/*
 * Decides which post-trade actions apply to an order, using only static methods and no state.
 * canDuplicate is a single yes/no test. buildLorreVikAvailability walks a fixed order of checks
 * and returns a SummaryRow holding a log reason, an optional message resource and an availability
 * of AVAILABLE, UNAVAILABLE or HIDDEN. The first check that fails decides the result, so earlier
 * checks mask later ones.
 */
package atws.activity.orders.posttrade;

import atws.app.R;
import common.StringUtils;

import app.contract.SecurityType;

import atws.activity.orders.OrderActionsViewModel;
import atws.activity.orders.PostTradeExperienceFragment;
import atws.shared.activity.orders.AttachOrderBuilder;
import atws.shared.chart.RequestBundles;
import atws.shared.orders.OrderStatus;

import control.ControlRegistry;
import control.FeatureFlags;
import control.OrderSide;
import control.Record;

import orders.Order;
import orders.OrderTypeToken;

public abstract class LorreVikAvailability {
    /**
     * True only for a submitted buy or sell order with no parent order id whose security type is
     * neither physical nor a stock type. Any child order, meaning one with a non-empty parent id,
     * is never duplicable.
     */
    public static boolean canDuplicate(OrderSide orderSide, Order order, SecurityType securityType) {
        return order.isSubmitted() && (orderSide.isBuy() || orderSide.isSell()) && !SecurityType.isPhysical(securityType) && !StringUtils.isNotEmpty(order.getParentOrderId()) && !SecurityType.isStockType(securityType);
    }

    /**
     * status is compared against OrderStatus ids. cashQty marks a cash-quantity order. number is
     * read only in the Cancelled case. allowed is checked first and overrides everything else.
     */
    public static PostTradeExperienceFragment.SummaryRow buildLorreVikAvailability(String status, boolean cashQty, OrderTypeToken orderTypeToken, Record record, Number number, boolean allowed) {
        Integer messageRes;
        String reason;
        // Stays AVAILABLE only when every check passes and the order type is an attach type
        // without cash quantity; that path also leaves reason and messageRes null.
        OrderActionsViewModel.OrderActionAvailability orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.AVAILABLE;
        Boolean lorreVikAvailable = record.lorreVikAvailable();
        if (!allowed) {
            orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
            messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_NOT_ALLOWED);
            reason = "exit strategy not allowed for this order";
        } else if (lorreVikAvailable == null) {
            orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
            reason = "unknown lorreVikAvailable";
            messageRes = null;
        } else if (!lorreVikAvailable.booleanValue()) {
            orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.HIDDEN;
            reason = "lorreVik is not available per Record";
            messageRes = null;
        } else if (ControlRegistry.getInstance().getSessionTracker().allowLorreVik()) {
            boolean cancelled = StringUtils.areEqual(OrderStatus.CANCELLED.getId(), status);
            // A Cancelled order still qualifies when number is non-zero. For example, status
            // Cancelled with number 5 skips this branch, fails the Inactive and Filled tests, and
            // goes on to the chart and order-type checks.
            if (cancelled && (number == null || number.doubleValue() == 0.0)) {
                reason = "order is Cancelled";
                orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
                messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_CANCELLED);
            } else if (StringUtils.areEqual(OrderStatus.INACTIVE.getId(), status)) {
                reason = "order is Inactive";
                orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
                messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_INACTIVE);
            } else if (StringUtils.areEqual(OrderStatus.FILLED.getId(), status)) {
                reason = "order is Filled";
                orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
                messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_FILLED);
            } else if (!RequestBundles.isChartSupported(record)) {
                reason = "chart is not supported for contract: sectype=" + record.secType() + "; record" + record;
                orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
                messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_CHART_NOT_SUPPORTED);
            } else if (AttachOrderBuilder.isAttachType(orderTypeToken)) {
                if (cashQty) {
                    reason = "CashQtyOrder";
                    orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
                    messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_CASH_Q);
                } else {
                    messageRes = null;
                    reason = null;
                }
            } else {
                reason = "order Type is not supported: " + orderTypeToken;
                orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.UNAVAILABLE;
                messageRes = Integer.valueOf(R.string.POST_TRADE_SUMMARY_EXIT_STRATEGY_ORDER_TYPE_NOT_SUPPORTED);
            }
            // Only failure reasons get the prefix; the fully available case keeps reason null.
            if (reason != null) {
                reason = "exit strategy tool available per record but: " + reason;
            }
        } else {
            // When the session disallows the tool, the action is hidden and the reason names
            // FeatureFlags.ALLOW_EXIT_STRATEGY.
            reason = "AllowedFeatures: allowLorreVik not allowed: " + FeatureFlags.ALLOW_EXIT_STRATEGY;
            orderActionAvailability = OrderActionsViewModel.OrderActionAvailability.HIDDEN;
            messageRes = null;
        }
        return new PostTradeExperienceFragment.SummaryRow(reason, messageRes, orderActionAvailability);
    }
}
