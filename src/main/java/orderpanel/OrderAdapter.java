package orderpanel;

import android.app.Activity;
import android.view.LayoutInflater;

import control.PriceRule;

/**
 * The book trader panel's order prices under the contract's price rule; its settings are the base
 * price the order is placed around.
 */
public class OrderAdapter {
    /** How many rows high the panel's scroll area grows at most. */
    public static final int ROW_HEIGHT_FACTOR = 7;

    private final PriceRule m_rule;
    private final String m_basePrice;
    private final double m_price;

    public OrderAdapter(Activity activity, LayoutInflater inflater, PriceRule rule, String basePrice, String orderPrice,
                        double price, float scale) {
        m_rule = rule;
        m_basePrice = basePrice;
        m_price = price;
    }

    /** The base price: the intent's, or the order price when that is no price. */
    public double getSettings() {
        Double base = m_rule.parsePriceValue(m_basePrice);
        return base != null ? base : m_price;
    }
}
