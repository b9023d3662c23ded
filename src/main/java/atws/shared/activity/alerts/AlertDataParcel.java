package atws.shared.activity.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import alerts.AccountProvider;

/**
 * What a screen hands the alert editor ("atws.activity.alerts.AlertData"): the conditions to start
 * from, the contract, the alert's name, text and flags as far as known, where the editor was opened
 * from (source, for telemetry) and the action it stands for (apiKey: create, reactivate ...).
 */
public class AlertDataParcel implements Parcelable {
    private ArrayList<AlertConditionWrapper> m_conditions = new ArrayList<>();
    private String m_conidEx;
    private boolean m_active;
    private String m_source;
    private String m_sourceId;
    private String m_apiKey;
    private String m_name = "";
    private String m_message = "";
    private String m_tif;
    private String m_email;
    private boolean m_outsideRth;
    private boolean m_showPopup;
    private boolean m_repeatable;
    private String m_ibMessage;
    private String m_accountCode;
    private String m_note;
    private String m_alertFilter;
    private boolean m_transient;

    public AlertDataParcel() {
    }

    public List<AlertConditionWrapper> conditions() {
        return m_conditions;
    }

    public List<AlertConditionWrapper> getConditions() {
        return m_conditions;
    }

    public String conidEx() {
        return m_conidEx;
    }

    public boolean isActive() {
        return m_active;
    }

    public String alertSource() {
        return m_source;
    }

    public String getSource() {
        return m_source;
    }

    public String getSourceId() {
        return m_sourceId != null ? m_sourceId : m_source;
    }

    public String getApiKey() {
        return m_apiKey;
    }

    public String name() {
        return m_name;
    }

    public String message() {
        return m_message;
    }

    public String tif() {
        return m_tif;
    }

    public String email() {
        return m_email;
    }

    public boolean isOutsideTradingHours() {
        return m_outsideRth;
    }

    public boolean isShowPopup() {
        return m_showPopup;
    }

    public boolean isRepeatable() {
        return m_repeatable;
    }

    public String ibMessage() {
        return m_ibMessage;
    }

    public String accountCode() {
        return m_accountCode;
    }

    public String getNote() {
        return m_note;
    }

    public String alertFilter() {
        return m_alertFilter;
    }

    /** The alert is not kept after the editor closes (a preview of conditions). */
    public boolean isTransient() {
        return m_transient;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<AccountProvider.AlertConditionItem> items = new ArrayList<>();
        for (AlertConditionWrapper wrapper : m_conditions) {
            items.add(wrapper.getCondition());
        }
        dest.writeString(new AccountProvider().encodeConditions(items));
        dest.writeString(m_conidEx);
        dest.writeInt(m_active ? 1 : 0);
        dest.writeString(m_source);
        dest.writeString(m_sourceId);
        dest.writeString(m_apiKey);
        dest.writeString(m_name);
        dest.writeString(m_message);
        dest.writeString(m_tif);
        dest.writeString(m_email);
        dest.writeInt(m_outsideRth ? 1 : 0);
        dest.writeInt(m_showPopup ? 1 : 0);
        dest.writeInt(m_repeatable ? 1 : 0);
        dest.writeString(m_ibMessage);
        dest.writeString(m_accountCode);
        dest.writeString(m_note);
        dest.writeString(m_alertFilter);
        dest.writeInt(m_transient ? 1 : 0);
    }

    public static final Creator<AlertDataParcel> CREATOR = new Creator<AlertDataParcel>() {
        @Override
        public AlertDataParcel createFromParcel(Parcel in) {
            AlertDataParcel data = new AlertDataParcel();
            for (AccountProvider.AlertConditionItem item : AccountProvider.decodeConditions(in.readString())) {
                data.m_conditions.add(new AlertConditionWrapper(item));
            }
            data.m_conidEx = in.readString();
            data.m_active = in.readInt() != 0;
            data.m_source = in.readString();
            data.m_sourceId = in.readString();
            data.m_apiKey = in.readString();
            data.m_name = in.readString();
            data.m_message = in.readString();
            data.m_tif = in.readString();
            data.m_email = in.readString();
            data.m_outsideRth = in.readInt() != 0;
            data.m_showPopup = in.readInt() != 0;
            data.m_repeatable = in.readInt() != 0;
            data.m_ibMessage = in.readString();
            data.m_accountCode = in.readString();
            data.m_note = in.readString();
            data.m_alertFilter = in.readString();
            data.m_transient = in.readInt() != 0;
            return data;
        }

        @Override
        public AlertDataParcel[] newArray(int size) {
            return new AlertDataParcel[size];
        }
    };

    /** Builds the data of an alert editor; each setter returns the builder. */
    public static class AlertModelBuilder {
        protected final AlertDataParcel m_data = new AlertDataParcel();

        @SuppressWarnings("unchecked")
        public AlertModelBuilder conditions(List conditions) {
            m_data.m_conditions = conditions != null ? new ArrayList<>(conditions) : new ArrayList<>();
            return this;
        }

        public AlertModelBuilder condition(List conditions) {
            return conditions(conditions);
        }

        public AlertModelBuilder withConditions(List conditions) {
            return conditions(conditions);
        }

        public AlertModelBuilder conidEx(String conidEx) {
            m_data.m_conidEx = conidEx;
            return this;
        }

        public AlertModelBuilder conidExchange(String conidEx) {
            return conidEx(conidEx);
        }

        public AlertModelBuilder active(boolean active) {
            m_data.m_active = active;
            return this;
        }

        public AlertModelBuilder enabled(boolean active) {
            return active(active);
        }

        public AlertModelBuilder activated(boolean active) {
            return active(active);
        }

        public AlertModelBuilder source(String source) {
            m_data.m_source = source;
            return this;
        }

        public AlertModelBuilder sourceId(String sourceId) {
            m_data.m_sourceId = sourceId;
            return this;
        }

        public AlertModelBuilder apiKey(String apiKey) {
            m_data.m_apiKey = apiKey;
            return this;
        }

        public AlertModelBuilder actionType(String apiKey) {
            return apiKey(apiKey);
        }

        public AlertModelBuilder action(String apiKey) {
            return apiKey(apiKey);
        }

        public AlertModelBuilder name(String name) {
            m_data.m_name = name;
            return this;
        }

        public AlertModelBuilder message(String message) {
            m_data.m_message = message;
            return this;
        }

        public AlertModelBuilder tif(String tif) {
            m_data.m_tif = tif;
            return this;
        }

        public AlertModelBuilder emailAddr(String email) {
            m_data.m_email = email;
            return this;
        }

        public AlertModelBuilder outsideRth(boolean outsideRth) {
            m_data.m_outsideRth = outsideRth;
            return this;
        }

        public AlertModelBuilder showPopup(boolean showPopup) {
            m_data.m_showPopup = showPopup;
            return this;
        }

        public AlertModelBuilder repeatable(boolean repeatable) {
            m_data.m_repeatable = repeatable;
            return this;
        }

        public AlertModelBuilder iBMessage(String ibMessage) {
            m_data.m_ibMessage = ibMessage;
            return this;
        }

        public AlertModelBuilder accountCode(String accountCode) {
            m_data.m_accountCode = accountCode;
            return this;
        }

        public AlertModelBuilder note(String note) {
            m_data.m_note = note;
            return this;
        }

        public AlertModelBuilder alertFilter(String alertFilter) {
            m_data.m_alertFilter = alertFilter;
            return this;
        }

        public AlertModelBuilder transientAlert(boolean isTransient) {
            m_data.m_transient = isTransient;
            return this;
        }

        public AlertDataParcel build() {
            return m_data;
        }
    }

    /** The same builder under its other name. */
    public static class Builder extends AlertModelBuilder {
    }
}
