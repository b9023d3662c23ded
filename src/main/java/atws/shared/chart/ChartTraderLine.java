package atws.shared.chart;

import orders.OrderInfo;

/**
 * A horizontal line over the chart at an order's price: a working order's limit or stop price, or
 * the price being chosen for a new order. Dragging it changes the price; a guessed price (taken from
 * the market, not from the user) is marked as such until the user moves it.
 */
public class ChartTraderLine {
    private final ChartTraderLineType m_type;
    private final ChartTraderLinePriceType m_priceType;
    private final OrderInfo m_order;
    private final Long m_orderId;
    private final boolean m_buy;
    private final boolean m_guessPrice;
    private double m_price;
    private boolean m_changed;

    public ChartTraderLine(ChartTraderLineType type, ChartTraderLinePriceType priceType, OrderInfo order, Long orderId, boolean buy,
                           double price, boolean guessPrice) {
        m_type = type;
        m_priceType = priceType;
        m_order = order;
        m_orderId = orderId;
        m_buy = buy;
        m_price = price;
        m_guessPrice = guessPrice;
    }

    public ChartTraderLineType getType() {
        return m_type;
    }

    public ChartTraderLinePriceType getPriceType() {
        return m_priceType;
    }

    public OrderInfo getOrder() {
        return m_order;
    }

    public Long getOrderId() {
        return m_orderId;
    }

    public boolean isBuy() {
        return m_buy;
    }

    public double getPrice() {
        return m_price;
    }

    /** Moves the line; it counts as changed from then on. */
    public void setPrice(double price) {
        if (price != m_price) {
            m_price = price;
            m_changed = true;
        }
    }

    public boolean isChanged() {
        return m_changed;
    }

    /** True while the price is the one guessed from the market and the user has not moved it. */
    public boolean isGuessPrice() {
        return m_guessPrice && !m_changed;
    }

    /** "BUY LMT" or "SELL STP": the side and the price the line sets. */
    public String getLabel() {
        return (m_buy ? "BUY " : "SELL ") + (m_priceType == ChartTraderLinePriceType.stop ? "STP" : "LMT");
    }

    @Override
    public String toString() {
        return "ChartTraderLine[" + m_type + " " + getLabel() + " @" + m_price + (m_orderId != null ? " order " + m_orderId : "") + "]";
    }
}
