package portfolio;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The totals of a portfolio (net liquidation, cash, margin, P&L ...) as the server sends them: field
 * name to value. A later answer carries only what changed, so it is merged into the first.
 */
public class Partition {
    private final Map<String, String> m_fields = new LinkedHashMap<>();

    public Partition() {
    }

    /** The totals of a "partition" object of a portfolio answer. */
    public static Partition fromJson(JSONObject json) {
        Partition partition = new Partition();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            partition.m_fields.put(key, json.optString(key, null));
        }
        return partition;
    }

    public void mergeFrom(Partition other) {
        if (other != null) {
            m_fields.putAll(other.m_fields);
        }
    }

    public String getValue(String field) {
        return m_fields.get(field);
    }

    public Map<String, String> getFields() {
        return new LinkedHashMap<>(m_fields);
    }

    /** The totals as a portfolio summary (its value and its P&L). */
    public PortfolioSummary.Summary getSummary() {
        return PortfolioSummary.Summary.of(this);
    }

    public boolean isEmpty() {
        return m_fields.isEmpty();
    }

    @Override
    public String toString() {
        return "Partition" + m_fields;
    }
}
