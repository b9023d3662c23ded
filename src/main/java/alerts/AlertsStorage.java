package alerts;

import account.Account;

import commands.BaseCommand;

import control.ControlRegistry;

import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import orders.AlertNamesListener;

/**
 * The alerts of one account as the server reports them: subscribe asks for the account's alerts
 * (AlertsMessage.forAccount) and keeps the answer, {"alerts": [{"id", "name", "status"}, ...]} the
 * whole list, later {"alert": {...}} one alert that changed ("removed": true when it is gone), and
 * tells its listener the ids (all of them for a new alert). After unsubscribe the replies are dropped.
 */
public class AlertsStorage extends BaseCommand {
    /** The alerts every storage has heard of, by id (a request about an alert of a list names it from here). */
    private static final Map<Long, AlertSource> KNOWN = new ConcurrentHashMap<>();
    private final Map<Long, AlertSource> m_alerts = new ConcurrentHashMap<>();
    private volatile AlertNamesListener m_listener;

    public void subscribe(Account account, AlertNamesListener listener) {
        m_listener = listener;
        ControlRegistry.getInstance().sendMessage(AlertsMessage.forAccount(account.getAccountCode()), this);
    }

    public void unsubscribe() {
        m_listener = null;
    }

    public AlertSource getAlert(Long id) {
        return id != null ? m_alerts.get(id) : null;
    }

    public static AlertSource findKnown(Long id) {
        return id != null ? KNOWN.get(id) : null;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        AlertNamesListener listener = m_listener;
        if (listener == null || json == null) {
            return;
        }
        JSONArray list = json.optJSONArray("alerts");
        if (list != null) {
            m_alerts.clear();
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                AlertSource alert = toAlert(list.optJSONObject(i));
                m_alerts.put(alert.getId(), alert);
                ids.add(alert.getId());
            }
            listener.onAlerts(ids, true);
            return;
        }
        JSONObject changed = json.optJSONObject("alert");
        if (changed != null) {
            AlertSource alert = toAlert(changed);
            // An alert saved meanwhile is in no list yet: the listener hears the whole list again.
            boolean added = !changed.optBoolean("removed") && !m_alerts.containsKey(alert.getId());
            if (changed.optBoolean("removed")) {
                m_alerts.remove(alert.getId());
            } else {
                m_alerts.put(alert.getId(), alert);
            }
            List<Long> ids = new ArrayList<>();
            if (added) {
                ids.addAll(m_alerts.keySet());
            } else {
                ids.add(alert.getId());
            }
            listener.onAlerts(ids, added);
        }
    }

    @Override
    public void onMessage(String message) {
        AlertNamesListener listener = m_listener;
        if (listener != null) {
            listener.onError(message);
        }
    }

    private static AlertSource toAlert(JSONObject json) {
        AlertSource alert = new AlertSource(json.optLong("id"), json.optString("name"), json.optInt("status", AlertStatus.INACTIVE.id()), json.optJSONObject("definition"));
        KNOWN.put(alert.getId(), alert);
        return alert;
    }
}
