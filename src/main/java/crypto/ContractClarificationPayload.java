package crypto;

import org.json.JSONObject;

/**
 * The details of a clarification beyond its text: the texts an order ticket shows next to the order
 * type and the time in force, and an action (a button with HTML text that opens a message).
 */
public final class ContractClarificationPayload {
    private final String m_orderTypeText;
    private final String m_timeInForceText;
    private final String m_html;
    private final String m_message;

    public ContractClarificationPayload(String orderTypeText, String timeInForceText, String html, String message) {
        m_orderTypeText = orderTypeText;
        m_timeInForceText = timeInForceText;
        m_html = html;
        m_message = message;
    }

    /** The payload of the server's answer; empty texts count as none. */
    public static ContractClarificationPayload fromJson(JSONObject json) {
        return new ContractClarificationPayload(text(json, "orderTypeText"), text(json, "tifText"), text(json, "html"), text(json, "message"));
    }

    private static String text(JSONObject json, String key) {
        String s = json.optString(key, "");
        return s.isEmpty() ? null : s;
    }

    public String orderTypeText() {
        return m_orderTypeText;
    }

    public String timeInForceText() {
        return m_timeInForceText;
    }

    /** The clarification offers an action: a button (html) that opens the message. */
    public boolean isActionable() {
        return m_html != null && m_message != null;
    }

    public String html() {
        return m_html;
    }

    public String message() {
        return m_message;
    }
}
