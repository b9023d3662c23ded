package prefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account's preferences as the server keeps them: a text of "name=value" pairs separated by
 * ';' (ServerConfig.preferences), e.g. "advancedQuote=1;confirmOrders=0".
 */
public class AccountPreferences {
    public static final String ADVANCED_QUOTE = "advancedQuote";

    private final Map<String, String> m_values = new LinkedHashMap<>();

    public AccountPreferences(String text) {
        if (text != null) {
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m_values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    public synchronized void setAdvancedQuoteMode(boolean advanced) {
        m_values.put(ADVANCED_QUOTE, advanced ? "1" : "0");
    }

    /** The preferences as the server's text again. */
    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : m_values.entrySet()) {
            if (text.length() > 0) {
                text.append(';');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return text.toString();
    }
}
