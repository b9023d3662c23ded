package rules;

import orders.OrderRulesResponse;

/**
 * Where an order rules request stands: the response once it came, or failed when the request
 * failed (a failed request counts as done, so nothing waits on it forever).
 */
public class OrderRulesState {
    private final OrderRulesResponse m_orderRulesResponse;
    private final boolean m_failed;

    public OrderRulesState(OrderRulesResponse orderRulesResponse, boolean failed) {
        m_orderRulesResponse = orderRulesResponse;
        m_failed = failed;
    }

    public static OrderRulesState received(OrderRulesResponse response) {
        return new OrderRulesState(response, false);
    }

    public static OrderRulesState failed() {
        return new OrderRulesState(null, true);
    }

    public OrderRulesResponse getOrderRulesResponse() {
        return m_orderRulesResponse;
    }

    public boolean isFailed() {
        return m_failed;
    }
}
