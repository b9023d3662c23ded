package bulletin;

/** One bulletin of the bulletin list: its HTML content, keyed by the order id the server gave it. */
public class Bulletin {
    private final int m_orderId;
    private final String m_content;

    public Bulletin(int orderId, String content) {
        m_orderId = orderId;
        m_content = content;
    }

    public int getOrderId() { return m_orderId; }

    public String getContent() { return m_content; }
}
