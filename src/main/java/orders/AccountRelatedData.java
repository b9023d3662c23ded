package orders;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import account.AccountEvent;

/**
 * The values of one account that order screens show (buying power, available funds, cushion ...),
 * as an account data answer (JSON) carries them: "values" (name to text), "currency",
 * "displayValue", "amountText", "useMargin", "include", "marginRestriction" and an optional
 * "event" {"id", "type"}.
 */
public class AccountRelatedData {
    private final String m_accountCode;
    private final JSONObject m_json;
    private final Map<String, String> m_values = new HashMap<>();

    public AccountRelatedData(String accountCode, JSONObject json) {
        m_accountCode = accountCode;
        m_json = json != null ? json : new JSONObject();
        JSONObject values = m_json.optJSONObject("values");
        if (values != null) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                m_values.put(key, values.optString(key, null));
            }
        }
    }

    public String getAccountCode() {
        return m_accountCode;
    }

    public Map getValues() {
        return m_values;
    }

    public Boolean getUseMargin() {
        return m_json.has("useMargin") ? m_json.optBoolean("useMargin") : null;
    }

    public String getCurrency() {
        return m_json.optString("currency", null);
    }

    public String getDisplayValue() {
        return m_json.optString("displayValue", null);
    }

    public String getAmountText() {
        return m_json.optString("amountText", null);
    }

    public Boolean getIncludeFlag() {
        return m_json.has("include") ? m_json.optBoolean("include") : null;
    }

    public boolean hasMarginRestriction() {
        return m_json.optBoolean("marginRestriction", false);
    }

    public AccountEvent getAccountEvent() {
        JSONObject event = m_json.optJSONObject("event");
        return event != null ? new AccountEvent(event.optString("id", null), event.optInt("type")) : null;
    }
}
