/*
 * Backs an alert list screen. Most alert operations are forwarded to the AlertsListDelegate that
 * createDelegate builds, and saved, info and error results are reported as toasts. Alert names
 * come either from the fragment's arguments or from a one-time AlertsStorage subscription for the
 * current account, whose ids are resolved to names. Listener callbacks move to the UI thread
 * through runOnUi before they touch state or show anything. Toasts, the names-loading indicator
 * and the refresh indicator are ActionHelper states that are shown and dismissed here, and
 * onUnsubscribe releases the storage and dismisses both indicators.
 */
package atws.activity.alerts;

import common.StringUtils;

import account.Account;

import alerts.AccountProvider;
import alerts.AlertSource;
import alerts.AlertsStorage;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.shared.activity.alerts.AlertView;
import atws.shared.activity.alerts.AlertViewProvider;
import alerts.AlertsCallback;
import atws.shared.activity.alerts.AlertsListDelegate;
import atws.shared.activity.alerts.BaseAlertsSubscription;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.PrivacyDisplayMode;

import control.ControlRegistry;

import resources.ResourceStrings;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import orders.AlertNamesListener;
import utils.ResultCallback;

public class AlertSubscription  extends AlertSubscriptionBase implements AlertsCallback {

    /**
     * Created lazily by loadAlertNames and reused after names load, when it is unsubscribed but
     * kept. onUnsubscribe sets it back to null, so the next load creates a new one.
     */
    public AlertsStorage alertManager;
    /**
     * Its text is set just before each show, and executing it shows that text as a toast.
     */
    public final AlertMessageState toastHolder = new AlertMessageState();
    /**
     * Lets only one alert-names request run at a time. It is cleared only on failure or when no
     * current account is set, so after success no new request is sent.
     */
    public final AtomicBoolean namesRequested = new AtomicBoolean(false);
    /**
     * Shown by showRefresh, dismissed by hideRefresh or onUnsubscribe, and read by isRefreshing.
     */
    public final ActionHelper.ProgressState refreshFlag = new ActionHelper.ProgressState();
    public final ActionHelper.LoadingGuard loadingFlag = new ActionHelper.LoadingGuard(false);
    /**
     * Backs startLoading and resetLoadingState.
     */
    public final AtomicBoolean loadingState = new AtomicBoolean();
    /**
     * Stays null until names are loaded or read from fragment arguments; entries can be null for
     * ids missing from the storage.
     */
    public List alertNames = null;
    private boolean m_editPending;

    /**
     * The cast holds because createDelegate in this class always returns an AlertsListDelegate.
     */
    @Override
    public void saveAlert(boolean isPaper, AccountProvider accProvider, boolean isLongAlert, Boolean transmit, Runnable onSuccess, Runnable onFailure) {
        ((AlertsListDelegate) getDelegate()).saveAlert(isPaper, accProvider, isLongAlert, transmit, onSuccess, onFailure);
    }

    public AlertSubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
    }

    /** The user asked to edit the conditions before their rules came: the editor opens when they come. */
    public void refreshState() {
        m_editPending = true;
    }

    public boolean hasPendingRecords() {
        return m_editPending;
    }

    public void flushPending() {
        m_editPending = false;
    }

    /**
     * Reads and caches the names from the fragment's arguments on first use. If the fragment is
     * absent, is not a Fragment or has no such list, null is returned and the arguments are
     * checked again on the next call.
     */
    @Override
    public List getAlertNames() {
        if (alertNames == null) {
            ActivityCallbacks cb = getFragment();
            if ((cb instanceof Fragment)) {
                Bundle args = ((Fragment) cb).getArguments();
                alertNames = args != null ? args.getStringArrayList("atws.activity.alerts.AlertNames") : null;
            }
        }
        return alertNames;
    }

    /**
     * Without a current account the flag is reset and neither callback method is invoked, so the
     * caller gets no answer.
     */
    public void loadAlertNames(final ResultCallback loadingCallback) {
        if (!namesRequested.getAndSet(true)) {
            AlertNamesListener listener = new AlertNamesListener() {
                @Override
                public void onAlerts(final List alerts, boolean full) {
                    // Partial lists (full false) are ignored; only a full list is delivered.
                    if (full)
                        runOnUi(new Runnable() {
                            public void run() {
                                onNamesLoaded(alerts, loadingCallback);
                            }
                        });
                }

                @Override
                public void onError(String message) {
                    getLogger().err("Alert names request failed: " + message);
                    final String failureMessage = message;
                    runOnUi(new Runnable() {
                        public void run() {
                            onNamesFailed(loadingCallback, failureMessage);
                        }
                    });
                }

                private void onNamesLoaded(final List alerts, ResultCallback loadingCallback) {
                    // Each id is cast to Long and looked up in the storage. Example: ids [5, 7]
                    // with only 5 stored give [name of 5, null].
                    List names = (List) alerts.stream().map(id -> resolveAlertName((Long) id)).collect(Collectors.toList());
                    AlertSubscription.this.alertNames = names;
                    // After the callback, the storage subscription is dropped and the loading
                    // indicator dismissed; namesRequested stays set.
                    loadingCallback.onSuccess(alertNames);
                    if (alertManager != null)
                        alertManager.unsubscribe();
                    dismiss(loadingFlag);
                }

                private void onNamesFailed(ResultCallback loadingCallback, String message) {
                    loadingCallback.onFailure(message);
                    // Clearing the flag lets a later loadAlertNames call try again.
                    namesRequested.set(false);
                    dismiss(loadingFlag);
                }

                private String resolveAlertName(Long alertId) {
                    AlertSource source = null;
                    if (alertManager != null)
                        source = (AlertSource) alertManager.getAlert(alertId);
                    return source != null ? source.getName() : null;
                }
            };

            Account account = ControlRegistry.getInstance().getCurrentAccount();
            if (account != null) {
                if (alertManager == null)
                    alertManager = ControlRegistry.getInstance().createAlertsStorage();
                alertManager.subscribe(account, listener);
                // The loading indicator is shown only after the storage subscription is made.
                loadingFlag.show();
            } else {
                namesRequested.set(false);
            }
        }
    }

    public final void confirmAlert(AccountProvider provider, Runnable onSuccess) {
        saveAlert(true, provider, false, Boolean.TRUE, onSuccess, null);
    }

    @Override
    public void showRefresh() {
        refreshFlag.show();
    }

    @Override
    public void hideRefresh() {
        dismiss(refreshFlag);
    }

    /**
     * The delegate is unsubscribed first through super, then the storage is released. Both
     * indicators are dismissed so they do not outlive the subscription.
     */
    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();
        if (alertManager != null) {
            alertManager.unsubscribe();
            alertManager = null;
        }
        dismiss(loadingFlag);
        dismiss(refreshFlag);
    }

    public final void showAlertMessage(String message) {
        runOnUi(new Runnable() {
            public void run() {
                showErrorMessage(message);
            }
        });
    }

    /**
     * Formats the message into a resource string and shows it through toastHolder on whatever
     * thread calls this; showAlertMessage is the variant that moves to the UI thread first.
     */
    public final void showErrorMessage(String message) {
        toastHolder.text = ResourceStrings.getString(2132082822, message);
        toastHolder.show();
    }

    @Override
    public void onAlertSaved(boolean isNew, boolean alertTriggered, String alertName, String orderName) {
        // A new, untriggered alert outside allocation mode, on a non-allocation current account
        // whose code does not match orderName, gets an HTML message naming orderName, masked in
        // privacy mode. Any other new alert gets a message with alertName, and an edited alert
        // gets a different message with alertName.
        if (isNew) {
            Account account = ControlRegistry.getInstance().getCurrentAccount();
            if (!alertTriggered && !ControlRegistry.getInstance().getAllocationHolder().isAllocationMode() && account != null && !account.isAllocation() &&
                    !StringUtils.matches(account.getAccountCode(), orderName))
                toastHolder.text = Html.fromHtml(ResourceStrings.getString(2132082806, maskIfPrivate(orderName)), 0);
            else
                toastHolder.text = ResourceStrings.getString(2132082823, alertName);
        } else {
            toastHolder.text = ResourceStrings.getString(2132082825, alertName);
        }
        toastHolder.show();
    }

    public final String maskIfPrivate(String symbol) {
        BaseActivity activity = (BaseActivity) getActivity();
        // without an attached activity the stored setting decides
        boolean privacyMode = activity != null ? activity.isPrivacyModeOn() : PersistentSettings.instance.isPrivacyMode();
        // When privacy mode is on, predefined account names are still shown as they are; other
        // symbols are masked.
        if (privacyMode)
            if (!Account.isPredefinedName(symbol))
                return PrivacyDisplayMode.MASK.getFormattedText(symbol).toString();
        return symbol;
    }

    @Override
    public boolean isRefreshing() {
        return refreshFlag.isShown();
    }

    @Override
    public void resetAlertView() {
        Activity activity = getActivity();
        // Works only when the activity provides an AlertView and that view exists.
        if ((activity instanceof AlertViewProvider)) {
            AlertView alertView = ((AlertViewProvider) activity).getAlertView();
            if (alertView != null)
                alertView.resetView();
        }
    }

    /**
     * Loads the alert without reloading. On success it confirms the alert through saveAlert, and
     * once that succeeds a toast shows the provider's name.
     */
    @Override
    public void openAlert(long alertId, final AccountProvider accountProvider) {
        Runnable onSuccess = new Runnable() {
            public void run() {
                onAlertConfirmed(accountProvider);
            }
        };
        ((AlertsListDelegate) getDelegate()).loadAlert(alertId, false, onSuccess);
    }

    @Override
    public void loadAlert(Long alertId, boolean reload, Runnable onSuccess) {
        ((AlertsListDelegate) getDelegate()).loadAlert(alertId, reload, onSuccess);
    }

    @Override
    public void updateAlert(Long alertId, boolean enabled, boolean force, Runnable onSuccess, Runnable onFailure) {
        ((AlertsListDelegate) getDelegate()).updateAlert(alertId, enabled, force, onSuccess, onFailure);
    }

    /**
     * Passes no failure runnable, so a failed save shows nothing from here.
     */
    public final void onAlertConfirmed(AccountProvider provider) {
        confirmAlert(provider, new Runnable() {
            public void run() {
                showAlertText(provider);
            }
        });
    }

    public final void showAlertText(AccountProvider provider) {
        showAlertMessage(provider.getName());
    }

    @Override
    public AlertsListDelegate createDelegate(BaseAlertsSubscription subscription) {
        return new AlertsListDelegate(subscription);
    }

    /**
     * Returns the previous value: false means this caller started loading, true means loading was
     * already in progress. The flag stays set until resetLoadingState.
     */
    @Override
    public boolean startLoading() {
        return loadingState.getAndSet(true);
    }

    @Override
    public void resetLoadingState() {
        loadingState.set(false);
    }

    public final void showInfoMessage(String message) {
        toastHolder.text = ResourceStrings.getString(2132082824, message);
        toastHolder.show();
    }

    @Override
    public void onAlertInfo(final String name) {
        runOnUi(new Runnable() {
            public void run() {
                showInfoMessage(name);
            }
        });
    }

    /**
     * A toast action: when executed on an activity, it first hides the AlertView's loading
     * indicator if there is one, then shows text.
     */
    public class AlertMessageState extends ActionHelper.ActivityAction {
        public CharSequence text;

        @Override
        public void execute(Activity activity) {
            showToast((BaseActivity) activity);
        }

        public void showToast(BaseActivity b) {
            Activity activity = b;
            if ((activity instanceof AlertViewProvider)) {
                AlertView alertView = ((AlertViewProvider) activity).getAlertView();
                if (alertView != null)
                    alertView.hideLoading();
            }
            Toast.makeText(b, text, Toast.LENGTH_SHORT).show();
            super.execute(b);
            return;
        }
    }
}
