package atws.shared.recurringinvestment;

import java.util.Date;

import org.json.JSONObject;

/**
 * One recurring investment as the server lists it: {"id", "conid", "account", "name", "amount",
 * "currency", "frequency", "next" (ms since epoch, absent when no next run is scheduled)}.
 * details()/getData() hand the web app the investment's own JSON.
 */
public class RecurringInvestmentRow {
    private final JSONObject m_json;

    public RecurringInvestmentRow(JSONObject json) {
        m_json = json;
    }

    public int id() { return m_json.optInt("id"); }

    public int getId() { return id(); }

    public int conid() { return m_json.optInt("conid"); }

    public Long contractId() { return (long) conid(); }

    public String account() { return m_json.optString("account"); }

    public String name() { return m_json.optString("name"); }

    public double amount() { return m_json.optDouble("amount", 0); }

    public String currency() { return m_json.optString("currency"); }

    public String frequency() { return m_json.optString("frequency"); }

    public String details() { return m_json.toString(); }

    public String getData() { return details(); }

    public boolean hasNextDate() { return m_json.has("next"); }

    public Date nextDate() { return hasNextDate() ? new Date(m_json.optLong("next")) : null; }

    /** Set: the investment has a next run scheduled. */
    public boolean isSet() { return hasNextDate(); }

    public Date date() { return nextDate(); }

    public Date getNextDate() { return nextDate(); }

    /** How often it runs (its frequency, as the server words it). */
    public String getSchedule() { return frequency(); }
}
