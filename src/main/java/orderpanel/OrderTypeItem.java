package orderpanel;

import orders.OrderTypeToken;

/** An order type in the book trader panel's type spinner, shown by its name. */
public class OrderTypeItem {
    private final OrderTypeToken m_value;

    public OrderTypeItem(OrderTypeToken value) {
        m_value = value;
    }

    public OrderTypeToken getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_value.getDisplayName();
    }
}
