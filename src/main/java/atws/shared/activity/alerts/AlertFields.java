package atws.shared.activity.alerts;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import account.Account;

import alerts.AccountProvider;
import alerts.AlertIcon;
import alerts.AlertStatus;

import atws.shared.activity.orders.AccountSelector;
import atws.shared.activity.orders.BaseOrderFieldPresenter;
import atws.shared.activity.orders.OrderEntryFieldBase2;

import common.StringUtils;

import orders.OrderEntryMode;

/**
 * The alert editor's form: its fields and the alert they stand for. setAlert shows an alert in the
 * fields; buildAlert reads the fields back into a new alert; the base alert is what the form is
 * compared with to tell whether the user changed it. While updateGuard is held (begin/end), what the
 * code sets in the fields is not a user edit. The screen (a subclass) makes the fields: the account,
 * the conditions, the date and time, the title and the toggle; it makes them when the form is first
 * used, so that its own fields stand by then.
 */
public abstract class AlertFields {
    public static final OrderEntryMode NAME = new OrderEntryMode(201, "name");
    public static final OrderEntryMode EMAIL = new OrderEntryMode(202, "email");
    public static final OrderEntryMode MESSAGE = new OrderEntryMode(203, "message");
    public static final OrderEntryMode OUTSIDE_RTH = new OrderEntryMode(204, "outsideRth");

    protected final AlertView m_provider;
    public final UpdateGuard updateGuard = new UpdateGuard();
    /** Told of each field the user changes: the screen shows its buttons again. */
    protected final OrderEntryFieldBase2.FlaggedValueListener m_callback = new OrderEntryFieldBase2.FlaggedValueListener() {
        @Override
        public void onValueChanged(Object currentField, Object value) {
            if (isEnabled() && !isIgnoringChanges()) {
                m_provider.refreshAlert();
            }
        }
    };

    private final List<Object> m_items = new ArrayList<>();
    private boolean m_itemsMade;
    private AccountSelector m_accountField;
    private AlertListAdapter m_conditionsField;

    /** The values the fields don't hold (id, status, message ...), and the defaults of a new alert. */
    private AccountProvider m_draft = new AccountProvider();
    private AccountProvider m_baseAlert;
    private AccountProvider m_storedAlert;
    private boolean m_editable = true;
    private boolean m_editMode;
    private boolean m_ignoreChanges;

    public AlertFields(AlertView provider) {
        m_provider = provider;
    }

    /** Counts the nested begin/end pairs of code that sets the fields. */
    public static final class UpdateGuard {
        private int m_depth;

        public void begin() {
            m_depth++;
        }

        public void end() {
            if (m_depth > 0) {
                m_depth--;
            }
        }

        public boolean isHeld() {
            return m_depth > 0;
        }
    }

    // ---- the fields the screen makes

    public abstract int getLayoutId();

    public abstract AccountSelector createAccountItem(AlertView provider, Activity activity);

    public abstract AlertListAdapter createEditItem(Activity activity);

    public abstract AlertDateTimeField createTextItem(AlertView provider);

    public abstract OrderEntryFieldBase2 createTitleItem(AlertView provider);

    public abstract OrderEntryFieldBase2 createToggleItem(AlertView provider);

    /** The alert's name field; null where the screen keeps the name elsewhere. */
    public AlertFieldItem createNameField(AlertView provider) {
        return null;
    }

    /** The field that describes where the alert stands; null where the screen has none. */
    public BaseOrderFieldPresenter createDescriptionItem(AlertView provider, Activity activity) {
        return null;
    }

    public void initItems(AlertView provider, Activity activity) {
        m_accountField = createAccountItem(provider, activity);
        m_conditionsField = createEditItem(activity);
        add(createNameField(provider));
        add(createTextItem(provider));
        add(createTitleItem(provider));
        add(createToggleItem(provider));
        add(createDescriptionItem(provider, activity));
    }

    public void collectItems() {
        add(m_accountField);
        add(m_conditionsField);
    }

    /** Adds a field that shows the alert; null (a field the screen doesn't have) is skipped. */
    public void add(Object item) {
        if (item != null && !m_items.contains(item)) {
            m_items.add(item);
        }
    }

    private void ensureItems() {
        if (!m_itemsMade) {
            m_itemsMade = true;
            initItems(m_provider, m_provider.getActivity());
            collectItems();
        }
    }

    public AccountSelector getAccountField() {
        ensureItems();
        return m_accountField;
    }

    public AlertListAdapter getConditionsField() {
        ensureItems();
        return m_conditionsField;
    }

    // ---- values

    public String getNameValue() {
        return StringUtils.notNull(m_draft.getName());
    }

    public String getEmailValue() {
        return StringUtils.notNull(m_draft.getEmail());
    }

    /** Sets the value of one field, named by its type's name; a value the code sets (not associated) is no edit. */
    public void setFieldValue(String key, String value, boolean associatedValue) {
        if (!associatedValue) {
            setIgnoreChanges(true);
        }
        if (StringUtils.equals(key, NAME.getName())) {
            m_draft.setName(value);
        } else if (StringUtils.equals(key, EMAIL.getName())) {
            m_draft.setEmail(value);
        } else if (StringUtils.equals(key, MESSAGE.getName())) {
            m_draft.setMessage(value);
        }
        if (!associatedValue) {
            setIgnoreChanges(false);
        }
    }

    public void setIgnoreChanges(boolean ignore) {
        m_ignoreChanges = ignore;
    }

    /** True while the code, not the user, sets the fields. */
    public boolean isIgnoringChanges() {
        return m_ignoreChanges || updateGuard.isHeld();
    }

    /** A new alert's defaults: its name, the email it is sent to and whether it repeats. */
    public void setDefaults(String name, String email, boolean repeatable) {
        m_draft.setName(name);
        m_draft.setEmail(email);
        m_draft.setRepeatable(repeatable);
        updateFields();
    }

    public void setAccount(Account account) {
        m_draft.setAccount(account.getAccountCode());
        AccountSelector field = getAccountField();
        if (field != null) {
            field.selectAccount(account);
        }
    }

    /** The alert that an other screen handed over (a parcel): shown as a new alert's values. */
    public void applyAlertData(AlertDataParcel data) {
        restoreFromParcel(data);
        updateFields();
    }

    public void restoreFromParcel(AlertDataParcel parcel) {
        m_draft.setName(parcel.name());
        m_draft.setMessage(parcel.message());
        m_draft.setTif(parcel.tif());
        m_draft.setEmail(parcel.email());
        m_draft.setOutsideRth(parcel.isOutsideTradingHours());
        m_draft.setShowPopup(parcel.isShowPopup());
        m_draft.setRepeatable(parcel.isRepeatable());
        m_draft.setActive(parcel.isActive());
        if (StringUtils.isNotEmpty(parcel.accountCode())) {
            m_draft.setAccount(parcel.accountCode());
        }
        List<AccountProvider.AlertConditionItem> conditions = new ArrayList<>();
        if (parcel.conditions() != null) {
            for (AlertConditionWrapper wrapper : parcel.conditions()) {
                conditions.add(wrapper.getCondition());
            }
        }
        m_draft.setConditions(conditions);
    }

    // ---- the alert

    /** Shows the alert in the fields; the first alert shown is the one the form is compared with. */
    public void setAlert(AccountProvider alert) {
        if (alert == null) {
            return;
        }
        m_draft = copy(alert);
        if (m_baseAlert == null) {
            m_baseAlert = copy(alert);
        }
    }

    public void setBaseAlert(AccountProvider alert) {
        m_baseAlert = alert != null ? copy(alert) : null;
    }

    public AccountProvider getBaseAlert() {
        return m_baseAlert;
    }

    /** Every field shows the form's alert (the one set, with the values the fields don't hold), but a field the user set (loaded) keeps its value. */
    public void updateFields() {
        ensureItems();
        AccountProvider alert = copy(m_draft);
        updateGuard.begin();
        try {
            for (Object item : m_items) {
                if (item instanceof OrderEntryFieldBase2 && !((OrderEntryFieldBase2) item).isLoaded()) {
                    ((OrderEntryFieldBase2) item).applyValue(alert);
                }
            }
        } finally {
            updateGuard.end();
        }
    }

    /** The value of the alert that the field's type names goes into the field. */
    public void updateFieldFromAlert(AccountProvider alert, OrderEntryFieldBase2 item) {
        updateGuard.begin();
        try {
            setFieldFromAlert(alert, item);
        } finally {
            updateGuard.end();
        }
    }

    public static void setFieldFromAlert(AccountProvider alert, OrderEntryFieldBase2 item) {
        OrderEntryMode type = item.getFieldType();
        if (NAME.equals(type)) {
            item.setValue(alert.name());
        } else if (EMAIL.equals(type)) {
            item.setValue(alert.email());
        } else if (MESSAGE.equals(type)) {
            item.setValue(alert.message());
        } else if (OUTSIDE_RTH.equals(type)) {
            item.setValue(alert.extendedHours());
        }
    }

    /** A new alert of what the form holds now. */
    public AccountProvider buildAlert() {
        AccountProvider alert = copy(m_draft);
        alert.setName(getNameValue());
        alert.setEmail(getEmailValue());
        for (Object item : m_items) {
            // The note field keeps its own value; once the user edits it, that value is the note.
            if (item instanceof OrderEntryFieldBase2 && MESSAGE.equals(((OrderEntryFieldBase2) item).getFieldType())
                    && ((OrderEntryFieldBase2) item).isDirty()) {
                alert.setMessage((String) ((OrderEntryFieldBase2) item).getValue());
            }
        }
        if (m_accountField != null && m_accountField.getValue() instanceof Account) {
            alert.setAccount(((Account) m_accountField.getValue()).getAccountCode());
        }
        if (m_conditionsField != null && m_conditionsField.getConditionsData() != null) {
            alert.setConditions(m_conditionsField.getConditionsData());
        }
        return alert;
    }

    /** True when the form's alert differs from its base alert (a new form: from an empty alert). */
    public boolean isModified() {
        AccountProvider base = m_baseAlert != null ? m_baseAlert : new AccountProvider();
        AccountProvider now = buildAlert();
        return !StringUtils.equals(StringUtils.notNull(now.getName()), StringUtils.notNull(base.getName()))
                || !StringUtils.equals(StringUtils.notNull(now.getEmail()), StringUtils.notNull(base.getEmail()))
                || !StringUtils.equals(StringUtils.notNull(now.getMessage()), StringUtils.notNull(base.getMessage()))
                || !StringUtils.equals(StringUtils.notNull(now.getAccount()), StringUtils.notNull(base.getAccount()))
                || !StringUtils.equals(StringUtils.notNull(now.getTif()), StringUtils.notNull(base.getTif()))
                || now.isActive() != base.isActive()
                || now.isRepeatable() != base.isRepeatable()
                || now.extendedHours() != base.extendedHours()
                || now.isShowPopup() != base.isShowPopup()
                || !now.encodeConditions(now.getConditions()).equals(base.encodeConditions(base.getConditions()));
    }

    /** Drops the form kept for a restart; the fields keep what they show. */
    public void discard() {
        m_storedAlert = null;
    }

    /** Forgets the base and the stored form, so the alert shown next (reloaded) is the base. */
    public void reload() {
        m_baseAlert = null;
        m_storedAlert = null;
    }

    /** Keeps what the form holds now, to be restored after the screen is made again. */
    public void storeState() {
        m_storedAlert = buildAlert();
    }

    public AccountProvider getStoredAlert() {
        return m_storedAlert;
    }

    /** Takes the form back from the subscription that kept it (attachModel), else its alert. */
    public void restoreFrom(AlertState state) {
        if (state == null) {
            return;
        }
        AccountProvider stored = state instanceof BaseAlertsSubscription ? ((BaseAlertsSubscription) state).getDraft() : null;
        m_baseAlert = state.getOriginalAlert() != null ? copy(state.getOriginalAlert()) : m_baseAlert;
        setAlert(stored != null ? stored : state.getAlert());
        updateFields();
    }

    public void enterEditMode() {
        m_editMode = true;
    }

    public boolean isEditMode() {
        return m_editMode;
    }

    public void setEditable(boolean editable) {
        m_editable = editable;
        for (Object item : m_items) {
            if (item instanceof OrderEntryFieldBase2) {
                ((OrderEntryFieldBase2) item).setFieldEnabled(editable);
            }
        }
    }

    public boolean isEditable() {
        return m_editable;
    }

    /** Where the alert stands, as its status says. */
    public String getDisplayText(AccountProvider alert) {
        AlertStatus status = AlertStatus.getById(alert.getStatus());
        return status != null ? status.getApiKey() : "";
    }

    /** The icon of the alert's status; null for an unknown status. */
    public Drawable getIconDrawable(AccountProvider alert) {
        for (AlertIcon icon : AlertIcon.values()) {
            if (icon.name().equals(String.valueOf(AlertStatus.getById(alert.getStatus())))) {
                return AppCompatResources.getDrawable(m_provider.getActivity(), icon.iconResId());
            }
        }
        return null;
    }

    public static AccountProvider copy(AccountProvider alert) {
        AccountProvider copy = new AccountProvider();
        copy.setId(alert.getId());
        copy.setName(alert.getName());
        copy.setMessage(alert.getMessage());
        copy.setEmail(alert.getEmail());
        copy.setAccount(alert.getAccount());
        copy.setActive(alert.isActive());
        copy.setTriggered(alert.isTriggered());
        copy.setRepeatable(alert.isRepeatable());
        copy.setOutsideRth(alert.extendedHours());
        copy.setShowPopup(alert.isShowPopup());
        copy.setTif(alert.getTif());
        copy.setCreationDate(alert.creationDate());
        copy.setExpirationTime(alert.getExpirationTime());
        copy.setStatus(alert.getStatus());
        copy.setConditions(new ArrayList<Object>(alert.getConditions()));
        return copy;
    }
}
