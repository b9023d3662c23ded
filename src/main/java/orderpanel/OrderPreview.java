package orderpanel;

import java.util.HashMap;
import java.util.Map;

import orders.OrderRulesResponse;

/**
 * The price state of an order entry (OrderPreviewHost forwards to it): the order rules it was
 * opened with, the base price and the price cap of each contract (by conid).
 */
public class OrderPreview {
    private final OrderRulesResponse m_rules;
    private final Map<Long, Double> m_priceCaps = new HashMap<>();
    private double m_basePrice;

    public OrderPreview(OrderPreviewHost host, OrderRulesResponse rules) {
        m_rules = rules;
    }

    public void applyBasePrice(double basePrice) {
        m_basePrice = basePrice;
    }

    public void applyPriceCap(Long conid, double price) {
        m_priceCaps.put(conid, price);
    }

    public OrderRulesResponse rules() {
        return m_rules;
    }

    public double basePrice() {
        return m_basePrice;
    }
}
