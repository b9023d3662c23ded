package orders;

import control.OrderSide;

/**
 * The order that a tap on an option of the chain stands for: the option (its conidEx key; empty
 * when the chain has no contract there) and the side it is picked on now (null: not picked).
 */
public class OrderParams {
    private final String m_key;
    private final OrderSide m_side;

    public OrderParams(String key, OrderSide side) {
        m_key = key;
        m_side = side;
    }

    public String getKey() {
        return m_key;
    }

    public OrderSide getSide() {
        return m_side;
    }
}
