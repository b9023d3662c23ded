package clarification;

import crypto.ContractClarificationPayload;

/** The server's clarification of a contract for one clarification type: its text and its payload. */
public final class ClarificationInfo {
    private final String m_type;
    private final String m_text;
    private final ContractClarificationPayload m_payload;

    public ClarificationInfo(String type, String text, ContractClarificationPayload payload) {
        m_type = type;
        m_text = text;
        m_payload = payload;
    }

    public String type() {
        return m_type;
    }

    public String text() {
        return m_text;
    }

    public ContractClarificationPayload payload() {
        return m_payload;
    }
}
