package orderpanel;

import orders.OrderRulesResponse;

/** The subscription an OrderEngine works for, which answers with the engine's order rules. */
public interface BookTraderHost {
    OrderRulesResponse getOrderRules();
}
