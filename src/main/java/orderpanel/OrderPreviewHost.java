package orderpanel;

import orders.OrderRulesResponse;

/**
 * An order entry whose prices an OrderPreview keeps (the book trader's modify screen): the base
 * price the order is placed around, the price caps per contract and the order rules.
 */
public interface OrderPreviewHost {
    void setBasePrice(double basePrice);

    void updatePriceCap(Long conid, double price);

    OrderRulesResponse getOrderRules();

    double getBasePrice();
}
