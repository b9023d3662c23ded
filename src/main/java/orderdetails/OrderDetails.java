package orderdetails;

import orders.OvernightState;

/** What the impact ticket shows of its order: the contract's title, a fallback title, and the overnight state from its rules. */
public class OrderDetails {
    private final String m_title;
    private final String m_fallbackTitle;
    private final OvernightState m_overnightState;

    public OrderDetails(String title, String fallbackTitle, OvernightState overnightState) {
        m_title = title;
        m_fallbackTitle = fallbackTitle;
        m_overnightState = overnightState;
    }

    public String getTitle() {
        return m_title;
    }

    public String getFallbackTitle() {
        return m_fallbackTitle;
    }

    public OvernightState getOvernightState() {
        return m_overnightState;
    }
}
