package atws.shared.activity.alerts;

import java.util.List;

import alerts.AccountProvider;
import alerts.AlertsCallback;

import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

/**
 * The alerts screens' subscription: the alert the editor shows (as loaded and as first loaded), the
 * form the editor kept over a restart (attachModel), and the server work, which its delegate does
 * (AlertsDelegate: the list, AlertsListDelegate: saving, loading, pausing, deleting). It is told
 * what became of the alerts it sent (AlertsCallback).
 */
public abstract class BaseAlertsSubscription extends ActionHelper implements AlertState, AlertsCallback {
    private AccountProvider m_alert;
    private AccountProvider m_originalAlert;
    private AccountProvider m_draft;
    private volatile boolean m_busy;

    public BaseAlertsSubscription(BaseSubscription.SubscriptionKey key, boolean register) {
        super(key, register);
    }

    /** Whether the subscription stays for the screen's next start. */
    public boolean isRetained() {
        return true;
    }

    // ---- what the list subscription answers

    /** The one that does the server work of this subscription. */
    public abstract AlertsDelegate getDelegate();

    public abstract boolean[] getFilterStates();

    public abstract void applyFields(AlertFields alertFields);

    public abstract AccountProvider getAccountProvider();

    public abstract AccountProvider getSelectedProvider();

    public abstract List getAlertNames();

    public abstract void saveAlert(boolean isNew, AccountProvider alert, boolean isLongAlert, Boolean transmit, Runnable onSuccess, Runnable onFailure);

    public abstract void loadAlert(Long alertId, boolean reload, Runnable onSuccess);

    public abstract void updateAlert(Long alertId, boolean enabled, boolean force, Runnable onSuccess, Runnable onFailure);

    public abstract void openAlert(long alertId, AccountProvider accountProvider);

    public abstract void showRefresh();

    public abstract void hideRefresh();

    public abstract boolean isRefreshing();

    public abstract void resetAlertView();

    /** Marks a load as started; true when one was already running. */
    public abstract boolean startLoading();

    public abstract void resetLoadingState();

    // ---- the alert the editor shows

    @Override
    public AccountProvider getAlert() {
        return m_alert;
    }

    @Override
    public AccountProvider getOriginalAlert() {
        return m_originalAlert;
    }

    /** The alert as the server gave it: the first one given is the original. */
    public void setAlert(AccountProvider alert) {
        m_alert = alert;
        if (m_originalAlert == null || alert == null
                || (m_originalAlert.getId() != null && !m_originalAlert.getId().equals(alert.getId()))) {
            m_originalAlert = alert;
        }
    }

    /** An alert that triggered or was cancelled is read only; a new or waiting one can be edited. */
    @Override
    public boolean[] getEditableFlags() {
        AccountProvider alert = m_alert;
        boolean editable = alert == null || (!alert.isTriggered() && alert.getStatus() != alerts.AlertStatus.CANCELLED.id());
        return new boolean[] {editable};
    }

    /** Keeps the editor's form (what it stored) until the editor is made again. */
    @Override
    public void attachModel(AlertFields model) {
        m_draft = model != null ? model.getStoredAlert() : null;
    }

    public AccountProvider getDraft() {
        return m_draft;
    }

    public void clearDraft() {
        m_draft = null;
    }

    /** Loads the shown alert again from the server. */
    public void reloadAlert() {
        AccountProvider alert = m_alert;
        if (alert != null && alert.getId() != null) {
            loadAlert(alert.getId(), true, null);
        }
    }

    public boolean isBusy() {
        return m_busy;
    }

    public void setBusy(boolean busy) {
        m_busy = busy;
    }

    public void setAlertActive(Long alertId, boolean active, boolean force, Runnable onSuccess, Runnable onFailure) {
        updateAlert(alertId, active, force, onSuccess, onFailure);
    }

    /** Saves the shown alert with the conditions given (as AccountProvider.encodeConditions makes them). */
    public void updateConditions(Long alertId, String encodedConditions) {
        AccountProvider alert = m_alert;
        if (alert == null || alertId == null || !alertId.equals(alert.getId())) {
            return;
        }
        AccountProvider changed = AlertFields.copy(alert);
        changed.setConditions(AccountProvider.decodeConditions(encodedConditions));
        saveAlert(false, changed, false, alert.isActive(), null, null);
    }

    public void deleteAlert(Long alertId, boolean force, Runnable onSuccess) {
        getDelegate().deleteAlert(alertId, onSuccess);
    }

    /** The deleted alert is no longer the one shown. */
    public void onAlertDeleted(String alertName) {
        m_alert = null;
        m_originalAlert = null;
        m_draft = null;
    }
}
