package closeallmodel;

/**
 * The times that a close of all positions is asked with (CloseAllTimes): when the closing orders go
 * out and when those still unfilled are cancelled, each "HH:mm" of today, or null for now (the
 * order time) and for the end of the day (the cancel time).
 */
public class PreviewRequest {
    private final String m_orderTime;
    private final String m_cancelTime;

    public PreviewRequest(String orderTime, String cancelTime) {
        m_orderTime = orderTime;
        m_cancelTime = cancelTime;
    }

    public String getOrderTime() {
        return m_orderTime;
    }

    public String getCancelTime() {
        return m_cancelTime;
    }
}
