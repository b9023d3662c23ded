package chain;

/**
 * One option of an expiry of a chain, as the server lists it: its contract (conidEx), name, strike,
 * right (C or P) and its price when listed.
 */
public class Contract {
    private final String m_conidEx;
    private final String m_name;
    private final String m_strike;
    private final String m_right;
    private final String m_price;

    public Contract(String conidEx, String name, String strike, String right, String price) {
        m_conidEx = conidEx;
        m_name = name;
        m_strike = strike;
        m_right = right;
        m_price = price;
    }

    public String conidEx() {
        return m_conidEx;
    }

    public String name() {
        return m_name;
    }

    public String strike() {
        return m_strike;
    }

    public String right() {
        return m_right;
    }

    public String price() {
        return m_price;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
