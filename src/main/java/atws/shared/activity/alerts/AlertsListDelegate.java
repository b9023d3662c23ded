package atws.shared.activity.alerts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alerts.AccountProvider;
import alerts.Alert;
import alerts.AlertStatus;
import alerts.AlertsCallback;
import alerts.AlertsCommand;
import alerts.AlertsMessage;

import control.ControlRegistry;

/**
 * The alerts list's delegate: it also saves an alert (AlertsMessage.forAlert, its definition as
 * JSON), loads the one the editor shows from the account's alerts, and pauses or resumes one.
 */
public class AlertsListDelegate extends AlertsDelegate {
    private Long m_pendingId;
    private Runnable m_pendingLoad;

    public AlertsListDelegate(BaseAlertsSubscription subscription) {
        super(subscription);
    }

    /**
     * Sends the alert; transmit (when given) says whether it is active. onSuccess runs once the
     * server saved it, onFailure (with the server's text shown) otherwise.
     */
    public void saveAlert(boolean isNew, AccountProvider alert, boolean isLongAlert, Boolean transmit, Runnable onSuccess, Runnable onFailure) {
        boolean active = transmit != null ? transmit : alert.isActive();
        Alert message = new Alert(isNew ? null : alert.getId(), alert.getName(), active, definitionOf(alert));
        m_subscription.setBusy(true);
        ControlRegistry.getInstance().sendMessage(AlertsMessage.forAlert(message), new AlertsCommand(new AlertsCallback() {
            @Override
            public void onAlertSaved(boolean saved, boolean alertTriggered, String alertName, String orderName) {
                m_subscription.setBusy(false);
                AccountProvider stored = AlertFields.copy(alert);
                stored.setActive(active);
                stored.setStatus(active ? AlertStatus.ACTIVE.id() : AlertStatus.INACTIVE.id());
                stored.setTriggered(alertTriggered);
                m_subscription.setAlert(stored);
                addAlert(alertName, null);
                m_subscription.onAlertSaved(saved, alertTriggered, alertName, orderName);
                if (onSuccess != null) {
                    m_subscription.runOnUi(onSuccess);
                }
            }

            @Override
            public void onAlertInfo(String text) {
                m_subscription.setBusy(false);
                m_subscription.onAlertInfo(text);
                if (onFailure != null) {
                    m_subscription.runOnUi(onFailure);
                }
            }
        }));
    }

    /**
     * The alert of this id becomes the one shown; onSuccess runs when it is there. When the
     * account's alerts aren't here yet (or reload), they are asked for first.
     */
    public void loadAlert(Long alertId, boolean reload, Runnable onSuccess) {
        AccountProvider shown = m_subscription.getAlert();
        if (!reload && shown != null && alertId != null && alertId.equals(shown.getId())) {
            run(onSuccess);
            return;
        }
        AccountProvider alert = reload ? null : findAlert(alertId);
        if (alert != null) {
            m_subscription.setAlert(alert);
            run(onSuccess);
            return;
        }
        m_pendingId = alertId;
        m_pendingLoad = onSuccess;
        subscribeAlerts();
    }

    @Override
    protected void onAlertsArrived(java.util.List alertIds, boolean full) {
        super.onAlertsArrived(alertIds, full);
        Long id = m_pendingId;
        if (id != null && (full || alertIds.contains(id))) {
            AccountProvider alert = findAlert(id);
            Runnable onSuccess = m_pendingLoad;
            m_pendingId = null;
            m_pendingLoad = null;
            if (alert != null) {
                m_subscription.setAlert(alert);
                run(onSuccess);
            }
        }
    }

    /** Pauses (enabled false) or resumes the alert: it is saved again with that state. */
    public void updateAlert(Long alertId, boolean enabled, boolean force, Runnable onSuccess, Runnable onFailure) {
        AccountProvider shown = m_subscription.getAlert();
        AccountProvider alert = shown != null && alertId != null && alertId.equals(shown.getId()) ? shown : findAlert(alertId);
        if (alert == null) {
            run(onFailure);
            return;
        }
        if (!force && alert.isActive() == enabled) {
            run(onSuccess);
            return;
        }
        AccountProvider changed = AlertFields.copy(alert);
        changed.setActive(enabled);
        saveAlert(false, changed, false, enabled, onSuccess, onFailure);
    }

    private void run(Runnable runnable) {
        if (runnable != null) {
            m_subscription.runOnUi(runnable);
        }
    }

    /** The alert takes what its definition (as definitionOf makes it) says; nothing without one. */
    public static void applyDefinition(AccountProvider alert, JSONObject definition) {
        if (definition == null) {
            return;
        }
        JSONArray conditions = definition.optJSONArray("conditions");
        alert.setConditions(AccountProvider.decodeConditions(conditions != null ? conditions.toString() : null));
        alert.setMessage(definition.optString("message", null));
        alert.setEmail(definition.optString("email", null));
        alert.setAccount(definition.optString("account", null));
        alert.setTif(definition.optString("tif", null));
        alert.setExpirationTime(definition.optString("expirationTime", null));
        alert.setOutsideRth(definition.optBoolean("outsideRth"));
        alert.setShowPopup(definition.optBoolean("showPopup"));
        alert.setRepeatable(definition.optBoolean("repeatable"));
    }

    /** What the alert does, as the server keeps it: its conditions and how it tells the user. */
    public static JSONObject definitionOf(AccountProvider alert) {
        JSONObject json = new JSONObject();
        try {
            json.put("conditions", new org.json.JSONArray(alert.encodeConditions(alert.getConditions())));
            json.put("message", alert.getMessage());
            json.put("email", alert.getEmail());
            json.put("account", alert.getAccount());
            json.put("tif", alert.getTif());
            json.put("expirationTime", alert.getExpirationTime());
            json.put("outsideRth", alert.extendedHours());
            json.put("showPopup", alert.isShowPopup());
            json.put("repeatable", alert.isRepeatable());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad alert definition", e);
        }
        return json;
    }
}
