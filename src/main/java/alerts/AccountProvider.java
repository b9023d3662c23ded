package alerts;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StringList;

/**
 * One alert of an account as the user set it up: its name, the text it shows (and emails) when it
 * triggers, its conditions joined by "and"/"or", whether it is active, repeats, and where it
 * stands (AlertStatus). The id is null until the server saved it.
 */
public class AccountProvider {
    private Long m_id;
    private String m_name;
    private String m_message;
    private String m_email;
    private String m_account;
    private boolean m_active;
    private boolean m_triggered;
    private boolean m_repeatable;
    private boolean m_outsideRth;
    private boolean m_showPopup;
    private String m_tif;
    private String m_creationDate;
    private String m_expirationTime;
    private int m_status = AlertStatus.INACTIVE.id();
    private final StringList m_conditions = new StringList();

    public Long getId() {
        return m_id;
    }

    public void setId(Long id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public String name() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getMessage() {
        return m_message;
    }

    public String message() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public String getEmail() {
        return m_email;
    }

    public String email() {
        return m_email;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    /** The id of the account the alert belongs to. */
    public String getAccount() {
        return m_account;
    }

    public String accountId() {
        return m_account;
    }

    public void setAccount(String account) {
        m_account = account;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    /** An alert that is a working order; an alert of this model only notifies (it carries no order). */
    public boolean isOrder() {
        return false;
    }

    public boolean isTriggered() {
        return m_triggered;
    }

    public void setTriggered(boolean triggered) {
        m_triggered = triggered;
    }

    public boolean isRepeatable() {
        return m_repeatable;
    }

    public boolean repeatable() {
        return m_repeatable;
    }

    public void setRepeatable(boolean repeatable) {
        m_repeatable = repeatable;
    }

    /** The alert also triggers outside the regular trading hours. */
    public boolean extendedHours() {
        return m_outsideRth;
    }

    public void setOutsideRth(boolean outsideRth) {
        m_outsideRth = outsideRth;
    }

    public boolean isShowPopup() {
        return m_showPopup;
    }

    public void setShowPopup(boolean showPopup) {
        m_showPopup = showPopup;
    }

    /** How long the alert stays (a time in force such as GTC); null for the server's default. */
    public String getTif() {
        return m_tif;
    }

    public void setTif(String tif) {
        m_tif = tif;
    }

    public String creationDate() {
        return m_creationDate;
    }

    public void setCreationDate(String creationDate) {
        m_creationDate = creationDate;
    }

    /** When a good-till-date alert ends (as the date field writes it); null for none. */
    public String getExpirationTime() {
        return m_expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        m_expirationTime = expirationTime;
    }

    /** The AlertStatus id. */
    public int getStatus() {
        return m_status;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    /** The conditions (AlertConditionItem), in their order. */
    @SuppressWarnings("rawtypes")
    public Vector getConditions() {
        return m_conditions;
    }

    public StringList getConditionList() {
        return m_conditions;
    }

    @SuppressWarnings("rawtypes")
    public Vector conditions() {
        return m_conditions;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setConditions(List conditions) {
        m_conditions.clear();
        if (conditions != null) {
            ((List) m_conditions).addAll(conditions);
        }
    }

    /** The conditions as the server takes them: a JSON array of their objects. */
    public String encodeConditions(List conditions) {
        JSONArray array = new JSONArray();
        if (conditions != null) {
            for (Object condition : conditions) {
                array.put(((AlertConditionItem) condition).toJson());
            }
        }
        return array.toString();
    }

    /** The conditions of a JSON array that encodeConditions made. */
    public static List<AlertConditionItem> decodeConditions(String encoded) {
        List<AlertConditionItem> list = new ArrayList<>();
        if (encoded != null && !encoded.isEmpty()) {
            try {
                JSONArray array = new JSONArray(encoded);
                for (int i = 0; i < array.length(); i++) {
                    list.add(AlertConditionItem.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Bad alert conditions: " + encoded, e);
            }
        }
        return list;
    }

    /** The condition's text in a list: its contract, the trigger, the comparison and the value. */
    public static String getConditionText(AlertConditionItem condition) {
        return describe(condition);
    }

    public static String describe(AlertConditionItem condition) {
        if (condition == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        ConditionType type = condition.type() != null ? ConditionType.getByKey(condition.type()) : null;
        if (type == ConditionType.CONDITION_PRICE) {
            text.append(condition.description() != null ? condition.description() : condition.conidEx());
            text.append(' ').append(AlertTriggerMethod.getByKey(condition.triggerMethod()).displayName());
        } else if (type == ConditionType.CONDITION_TRADE) {
            text.append(type.displayName()).append(' ').append(condition.conidEx());
        } else {
            text.append((type != null ? type : ConditionType.CONDITION_UNKNOWN).displayName());
        }
        if (condition.operator() != null) {
            text.append(' ').append(condition.operator());
        }
        if (condition.value() != null) {
            text.append(' ').append(condition.value());
        }
        return text.toString();
    }

    /** A condition as telemetry reads it. */
    public interface ConditionInfo {
        Integer type();

        String conidex();

        String contractDescription();

        String operator();

        Integer triggerMethod();

        String value();

        String timeZone();
    }

    /**
     * One condition of an alert: its type key (ConditionType), how it joins the next one ("a" and,
     * "o" or, "n" none for the last), the contract (conid@exchange, or symbol@exchange for a
     * trade), the comparison ("<=", ">="), the value and, for a price, the trigger method.
     */
    public static class AlertConditionItem implements ConditionInfo {
        private Integer m_type;
        private String m_conjunction;
        private String m_operator;
        private String m_conidEx;
        private Integer m_triggerMethod;
        private String m_description;
        private String m_value;
        private String m_timeZone;

        public AlertConditionItem copy() {
            AlertConditionItem copy = new AlertConditionItem();
            copy.m_type = m_type;
            copy.m_conjunction = m_conjunction;
            copy.m_operator = m_operator;
            copy.m_conidEx = m_conidEx;
            copy.m_triggerMethod = m_triggerMethod;
            copy.m_description = m_description;
            copy.m_value = m_value;
            copy.m_timeZone = m_timeZone;
            return copy;
        }

        @Override
        public Integer type() {
            return m_type;
        }

        public Integer getType() {
            return m_type;
        }

        public Integer getTypeKey() {
            return m_type;
        }

        public AlertConditionItem type(Integer type) {
            m_type = type;
            return this;
        }

        public AlertConditionItem conditionType(Integer type) {
            return type(type);
        }

        public void setType(Integer type) {
            m_type = type;
        }

        public String conjunction() {
            return m_conjunction;
        }

        public AlertConditionItem conjunction(String conjunction) {
            m_conjunction = conjunction;
            return this;
        }

        @Override
        public String operator() {
            return m_operator;
        }

        public String getOperator() {
            return m_operator;
        }

        public AlertConditionItem operator(String operator) {
            m_operator = operator;
            return this;
        }

        public AlertConditionItem comparison(String operator) {
            return operator(operator);
        }

        public void setOperator(String operator) {
            m_operator = operator;
        }

        public String conidEx() {
            return m_conidEx;
        }

        @Override
        public String conidex() {
            return m_conidEx;
        }

        public AlertConditionItem conidEx(String conidEx) {
            m_conidEx = conidEx;
            return this;
        }

        public void setContract(String conidEx) {
            m_conidEx = conidEx;
        }

        @Override
        public Integer triggerMethod() {
            return m_triggerMethod;
        }

        public Integer getTriggerKey() {
            return m_triggerMethod;
        }

        public AlertConditionItem triggerMethod(Integer triggerMethod) {
            m_triggerMethod = triggerMethod;
            return this;
        }

        public String description() {
            return m_description;
        }

        @Override
        public String contractDescription() {
            return m_description;
        }

        public AlertConditionItem description(String description) {
            m_description = description;
            return this;
        }

        public AlertConditionItem contractDescription(String description) {
            return description(description);
        }

        /** The label of a condition whose contract is not known here: its description, else its conid@exchange. */
        public String fallbackLabel() {
            return m_description != null ? m_description : m_conidEx;
        }

        @Override
        public String value() {
            return m_value;
        }

        public String getValue() {
            return m_value;
        }

        public AlertConditionItem value(String value) {
            m_value = value;
            return this;
        }

        public void setValue(String value) {
            m_value = value;
        }

        @Override
        public String timeZone() {
            return m_timeZone;
        }

        public AlertConditionItem timeZone(String timeZone) {
            m_timeZone = timeZone;
            return this;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", m_type);
                json.putOpt("conjunction", m_conjunction);
                json.putOpt("operator", m_operator);
                json.putOpt("conidex", m_conidEx);
                json.putOpt("triggerMethod", m_triggerMethod);
                json.putOpt("description", m_description);
                json.putOpt("value", m_value);
                json.putOpt("timeZone", m_timeZone);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }

        public static AlertConditionItem fromJson(JSONObject json) {
            AlertConditionItem item = new AlertConditionItem();
            item.m_type = json.has("type") ? json.optInt("type") : null;
            item.m_conjunction = json.optString("conjunction", null);
            item.m_operator = json.optString("operator", null);
            item.m_conidEx = json.optString("conidex", null);
            item.m_triggerMethod = json.has("triggerMethod") ? json.optInt("triggerMethod") : null;
            item.m_description = json.optString("description", null);
            item.m_value = json.optString("value", null);
            item.m_timeZone = json.optString("timeZone", null);
            return item;
        }
    }
}
