package atws.shared.activity.alerts;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import account.Account;

import alerts.AccountProvider;
import alerts.AlertSource;
import alerts.AlertStatus;
import alerts.AlertsCallback;
import alerts.AlertsCommand;
import alerts.AlertsMessage;
import alerts.AlertsStorage;

import common.StringUtils;

import control.ControlRegistry;

import orders.AlertNamesListener;

/**
 * The server work of an alerts subscription: the account's alerts (an AlertsStorage while
 * subscribed), the list's filter (an AlertStatus api key; none: all), the alert the list marks or
 * selects, and deleting an alert.
 */
public class AlertsDelegate {
    protected final BaseAlertsSubscription m_subscription;
    protected AlertsStorage m_storage;
    private String m_filter;
    private String m_markedName;
    private AccountProvider m_selected;
    private final List<String> m_names = new ArrayList<>();
    private Long m_shownId;

    public AlertsDelegate(BaseAlertsSubscription subscription) {
        m_subscription = subscription;
    }

    public BaseAlertsSubscription getSubscription() {
        return m_subscription;
    }

    // ---- the list

    public void setFilter(String filter) {
        m_filter = filter;
    }

    public String getFilter() {
        return m_filter;
    }

    /** For each AlertStatus (in its order), whether the list shows its alerts. */
    public boolean[] getFilterStates() {
        AlertStatus[] statuses = AlertStatus.values();
        boolean[] states = new boolean[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            states[i] = StringUtils.isEmpty(m_filter) || StringUtils.equals(m_filter, statuses[i].getApiKey());
        }
        return states;
    }

    /** The alert of this name is the one the list marks. */
    public void markAlert(String name) {
        m_markedName = name;
    }

    public String getMarkedAlert() {
        return m_markedName;
    }

    /** A new alert of this name: its name is taken, and the alert (when given) is the selected one. */
    public void addAlert(String name, AccountProvider alert) {
        m_subscription.runOnUi(() -> {
            if (name != null && !m_names.contains(name)) {
                m_names.add(name);
            }
        });
        if (alert != null) {
            m_selected = alert;
        }
        m_markedName = name;
    }

    public List<String> getNames() {
        return m_names;
    }

    /** The alert of this id (null for a new alert) is the one the screen shows: it is loaded as the screen subscribes. */
    public void removeAlert(Long alertId) {
        m_shownId = alertId;
    }

    /** The alert the subscription shows. */
    public AccountProvider getAccountProvider() {
        return m_subscription.getAlert();
    }

    /** The alert the list selected (added or opened); else the one shown. */
    public AccountProvider getSelectedProvider() {
        return m_selected != null ? m_selected : m_subscription.getAlert();
    }

    public void setSelectedProvider(AccountProvider alert) {
        m_selected = alert;
    }

    /** The editor's form shows the selected alert. */
    public void applyFields(AlertFields fields) {
        AccountProvider alert = getSelectedProvider();
        if (fields != null && alert != null) {
            fields.setAlert(alert);
            fields.updateFields();
        }
    }

    // ---- the subscription

    public void onSubscribe() {
        if (m_shownId != null) {
            m_subscription.loadAlert(m_shownId, false, this::showLoadedAlert);
        } else {
            subscribeAlerts();
        }
    }

    /** The screen's alert view shows the alert that was loaded. */
    private void showLoadedAlert() {
        Activity activity = m_subscription.getActivity();
        AlertView view = activity instanceof AlertViewProvider ? ((AlertViewProvider) activity).getAlertView() : null;
        if (view != null) {
            view.showAlert(m_subscription.getAlert());
        }
    }

    public void onUnsubscribe() {
        if (m_storage != null) {
            m_storage.unsubscribe();
        }
    }

    /** Asks the server for the account's alerts again. */
    public void refresh() {
        m_subscription.showRefresh();
        subscribeAlerts();
    }

    protected void subscribeAlerts() {
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        if (account == null) {
            m_subscription.hideRefresh();
            return;
        }
        if (m_storage == null) {
            m_storage = ControlRegistry.getInstance().createAlertsStorage();
        }
        m_storage.subscribe(account, new AlertNamesListener() {
            @Override
            public void onAlerts(List alerts, boolean full) {
                List<String> names = new ArrayList<>();
                for (Object id : alerts) {
                    AlertSource alert = m_storage.getAlert((Long) id);
                    if (alert != null) {
                        names.add(alert.getName());
                    }
                }
                m_subscription.runOnUi(() -> {
                    if (full) {
                        m_names.clear();
                    }
                    for (String name : names) {
                        if (!m_names.contains(name)) {
                            m_names.add(name);
                        }
                    }
                });
                onAlertsArrived(alerts, full);
                m_subscription.runOnUi(m_subscription::hideRefresh);
            }

            @Override
            public void onError(String message) {
                m_subscription.runOnUi(() -> {
                    m_subscription.hideRefresh();
                    m_subscription.showError(message);
                });
            }
        });
    }

    /** The alerts of these ids arrived (all of them, when full). */
    protected void onAlertsArrived(List alertIds, boolean full) {
        m_subscription.resetLoadingState();
    }

    /** The alert as the account's list knows it (id, name and status); null when not (yet) known. */
    public AccountProvider findAlert(Long alertId) {
        AlertSource source = m_storage != null ? m_storage.getAlert(alertId) : null;
        if (source == null) {
            return null;
        }
        AccountProvider alert = new AccountProvider();
        alert.setId(source.getId());
        alert.setName(source.getName());
        alert.setStatus(source.getStatus());
        alert.setActive(source.isActive());
        alert.setTriggered(source.getStatus() == AlertStatus.TRIGGERED.id());
        AlertsListDelegate.applyDefinition(alert, source.getDefinition());
        return alert;
    }

    /** Asks the server to delete the alert; onSuccess runs (on the UI thread) once it answered. */
    public void deleteAlert(Long alertId, Runnable onSuccess) {
        if (alertId == null) {
            return;
        }
        m_subscription.setBusy(true);
        ControlRegistry.getInstance().sendMessage(AlertsMessage.forRemoval(alertId), new AlertsCommand(new AlertsCallback() {
            @Override
            public void onAlertSaved(boolean isNew, boolean alertTriggered, String alertName, String orderName) {
                onAlertInfo(alertName);
            }

            @Override
            public void onAlertInfo(String text) {
                m_subscription.setBusy(false);
                if (onSuccess != null) {
                    m_subscription.runOnUi(onSuccess);
                }
            }
        }));
    }
}
