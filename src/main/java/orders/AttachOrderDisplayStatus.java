package orders;

/**
 * How a ticket shows the attach-order controls (profit taker, stop loss): hidden, shown, or with
 * an order attached. Kept in an order's data as its code, optionally followed by ":" and a text.
 */
public class AttachOrderDisplayStatus {
    public enum Status {
        HIDDEN_CONTROLS("H", false),
        DISPLAYED_CONTROLS("D", true),
        ATTACHED_ORDER("A", true);

        private final String m_code;
        private final boolean m_attachOrderExpanded;

        Status(String code, boolean attachOrderExpanded) {
            m_code = code;
            m_attachOrderExpanded = attachOrderExpanded;
        }

        public String code() {
            return m_code;
        }

        /** True when the attach-order controls are open. */
        public boolean attachOrderExpanded() {
            return m_attachOrderExpanded;
        }

        public static Status fromCode(String code) {
            for (Status status : values()) {
                if (status.m_code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    private Status m_status;
    private final String m_displayText;

    public AttachOrderDisplayStatus(Status status, String displayText) {
        m_status = status;
        m_displayText = displayText;
    }

    public Status status() {
        return m_status;
    }

    public void setStatus(Status status) {
        m_status = status;
    }

    public String getDisplayText() {
        return m_displayText;
    }

    /** The status of a code alone; null for an unknown or missing code. */
    public static AttachOrderDisplayStatus fromCode(String code) {
        Status status = Status.fromCode(code);
        return status == null ? null : new AttachOrderDisplayStatus(status, null);
    }

    /** Reads the text that toString writes; null when it names no status. */
    public static AttachOrderDisplayStatus fromString(String text) {
        if (text == null) {
            return null;
        }
        int colon = text.indexOf(':');
        Status status = Status.fromCode(colon < 0 ? text : text.substring(0, colon));
        return status == null ? null : new AttachOrderDisplayStatus(status, colon < 0 ? null : text.substring(colon + 1));
    }

    @Override
    public String toString() {
        return m_displayText == null ? m_status.code() : m_status.code() + ":" + m_displayText;
    }
}
