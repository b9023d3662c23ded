package preview;

/**
 * What became of a ticket's cost report (the costs shown with its preview) before the order went out:
 * the preview brought one, and saving it succeeded, failed or timed out. The order carries these as
 * one code (OrderRequest.setCostReportStats), a bit for each event; unset (Integer.MAX_VALUE) when
 * none happened.
 */
public class CostReportStats {
    public static final int PREVIEW_RECEIVED = 1;
    public static final int SAVE_SUCCEEDED = 2;
    public static final int SAVE_FAILED = 4;
    public static final int SAVE_TIMEOUT = 8;

    private int m_events;

    public synchronized void onPreviewReceived() {
        m_events |= PREVIEW_RECEIVED;
    }

    public synchronized void onSaveSucceeded() {
        m_events |= SAVE_SUCCEEDED;
    }

    public synchronized void onSaveFailed() {
        m_events |= SAVE_FAILED;
    }

    public synchronized void onSaveTimeout() {
        m_events |= SAVE_TIMEOUT;
    }

    /** The events as one code; Integer.MAX_VALUE (unset) when none happened. */
    public synchronized int reportCode() {
        return m_events == 0 ? Integer.MAX_VALUE : m_events;
    }

    @Override
    public synchronized String toString() {
        return "CostReportStats[preview=" + ((m_events & PREVIEW_RECEIVED) != 0)
                + ", saved=" + ((m_events & SAVE_SUCCEEDED) != 0)
                + ", failed=" + ((m_events & SAVE_FAILED) != 0)
                + ", timeout=" + ((m_events & SAVE_TIMEOUT) != 0) + "]";
    }
}
