package carbon;

import atws.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import resources.ResourceStrings;

/**
 * The carbon offsets of an impact card transaction, as the carbon offsets web page hands them to
 * the receipt screen: the receipt of one transaction (ReceiptData) and the library of offset
 * categories (ReceiptLibrary), each a JSON object.
 */
public final class CarbonOffsets {

    private CarbonOffsets() {
    }

    /**
     * One transaction: its category type ("OTHER" when it has none), status code, amount and unit,
     * time (epoch milliseconds), merchant, reference and note.
     */
    public static final class ReceiptData {
        private final String m_type;
        private final String m_statusCode;
        private final BigDecimal m_amount;
        private final String m_unit;
        private final Date m_date;
        private final String m_merchant;
        private final String m_reference;
        private final String m_note;

        public ReceiptData(String json) {
            try {
                JSONObject o = new JSONObject(json);
                m_type = o.optString("type", "OTHER");
                m_statusCode = o.optString("status", null);
                m_amount = new BigDecimal(o.optString("amount", "0"));
                m_unit = o.optString("unit", "");
                m_date = new Date(o.optLong("date"));
                m_merchant = o.optString("merchant", null);
                m_reference = o.optString("reference", null);
                m_note = o.optString("note", null);
            } catch (JSONException e) {
                throw new IllegalArgumentException("carbon offsets receipt: " + e.getMessage(), e);
            }
        }

        public String getType() { return m_type; }

        public String getStatusCode() { return m_statusCode; }

        public BigDecimal getAmount() { return m_amount; }

        public String getUnit() { return m_unit; }

        public Date getDate() { return m_date; }

        public String getMerchant() { return m_merchant; }

        public String getReference() { return m_reference; }

        public String getNote() { return m_note; }
    }

    /**
     * The offset categories by type: {"categories": {"TYPE": {"name": "STRING_NAME", "rate": 10}}}:
     * the name of the category's string and how much of the amount buys one offset.
     */
    public static final class ReceiptLibrary {
        private final Map<String, Category> m_categories = new HashMap<>();

        public ReceiptLibrary(String json) {
            try {
                JSONObject categories = new JSONObject(json).optJSONObject("categories");
                if (categories != null) {
                    for (Iterator<String> i = categories.keys(); i.hasNext(); ) {
                        String type = i.next();
                        JSONObject c = categories.getJSONObject(type);
                        m_categories.put(type, new Category(c.optString("name", null), new BigDecimal(c.optString("rate", "1"))));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("carbon offsets library: " + e.getMessage(), e);
            }
        }

        public Map<String, Category> getCategories() { return Collections.unmodifiableMap(m_categories); }
    }

    /** A category: the name of its string resource and its rate. */
    public static final class Category {
        private final String m_name;
        private final BigDecimal m_rate;

        public Category(String name, BigDecimal rate) {
            m_name = name;
            m_rate = rate;
        }

        public BigDecimal getRate() { return m_rate; }

        /** The id of the category's string, or null when the app has no string of that name. */
        public Integer getNameResource() {
            if (m_name == null) {
                return null;
            }
            int id = ResourceStrings.resources().getIdentifier(m_name, "string", R.class.getPackage().getName());
            return id != 0 ? id : null;
        }
    }
}
