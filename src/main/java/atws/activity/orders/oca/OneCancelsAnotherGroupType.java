package atws.activity.orders.oca;

/**
 * What a fill of one order of a one-cancels-another group does to the others: cancel them, or
 * reduce their size (with or without blocking overfills).
 */
public enum OneCancelsAnotherGroupType {
    CancelOnFillWBlock(1, true),
    ReduceOnFillWBlock(2, false),
    ReduceOnFillNonBlock(3, false);

    private final int m_code;
    private final boolean m_cancelOnFill;

    OneCancelsAnotherGroupType(int code, boolean cancelOnFill) {
        m_code = code;
        m_cancelOnFill = cancelOnFill;
    }

    /** The OCA type the server is sent. */
    public int getCode() {
        return m_code;
    }

    public boolean isCancelOnFill() {
        return m_cancelOnFill;
    }
}
