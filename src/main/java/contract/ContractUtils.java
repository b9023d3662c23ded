package contract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bond refinements of the contract selection screen: the filter columns a bond search offers
 * (ContractEntry, each with its values as ContractItem) and the filters chosen, as JSON
 * {"nonTradable": true|false, "filters": {column key: value code ...}}.
 */
public final class ContractUtils {

    private ContractUtils() {
    }

    /** A value a column offers (an issuer, a rating ...): its code and the text shown. */
    public static final class ContractItem {
        private final String m_key;
        private final String m_code;
        private final String m_label;

        public ContractItem(String key, String code, String label) {
            m_key = key;
            m_code = code;
            m_label = label;
        }

        /** The column the value belongs to. */
        public String getKey() {
            return m_key;
        }

        public String getCode() {
            return m_code;
        }

        @Override
        public String toString() {
            return m_label != null ? m_label : m_code;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ContractItem && java.util.Objects.equals(m_key, ((ContractItem) o).m_key)
                    && java.util.Objects.equals(m_code, ((ContractItem) o).m_code);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(m_key, m_code);
        }
    }

    /** A filter column: its key, its label and the values it offers. */
    public static final class ContractEntry {
        private final String m_key;
        private final String m_label;
        private final List<ContractItem> m_options;

        public ContractEntry(String key, String label, List<ContractItem> options) {
            m_key = key;
            m_label = label;
            m_options = options != null ? options : new ArrayList<ContractItem>();
        }

        public String getKey() {
            return m_key;
        }

        public String getLabel() {
            return m_label;
        }

        public List getOptions() {
            return m_options;
        }
    }

    /**
     * The filters of the choices: showNonTradable (null: not offered) and the chosen values (null: filters
     * off); null when neither is given.
     */
    public static JSONObject buildFilters(Boolean showNonTradable, List selected) {
        if (showNonTradable == null && selected == null) {
            return null;
        }
        try {
            JSONObject filters = new JSONObject();
            if (showNonTradable != null) {
                filters.put("nonTradable", showNonTradable.booleanValue());
            }
            if (selected != null) {
                JSONObject values = new JSONObject();
                for (Object o : selected) {
                    ContractItem item = (ContractItem) o;
                    values.put(item.getKey(), item.getCode());
                }
                filters.put("filters", values);
            }
            return filters;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of the column key that the filters hold (its code only: the label is the code), or null. */
    public static ContractItem findSelected(String key, JSONObject filters) {
        JSONObject values = filters != null ? filters.optJSONObject("filters") : null;
        String code = values != null ? values.optString(key, null) : null;
        return code != null ? new ContractItem(key, code, null) : null;
    }
}
