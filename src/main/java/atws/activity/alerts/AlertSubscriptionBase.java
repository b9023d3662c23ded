/*
 * Forwards alert-list operations (filter, add, remove, mark, field application, account providers,
 * subscribe lifecycle and refresh) to one AlertsDelegate made by the subclass's createDelegate.
 * Subscriptions of this type report isRetained as false.
 */
package atws.activity.alerts;

import alerts.AccountProvider;

import atws.shared.activity.alerts.AlertFields;
import atws.shared.activity.alerts.AlertsDelegate;
import atws.shared.activity.alerts.BaseAlertsSubscription;
import atws.shared.activity.base.BaseSubscription;

public abstract class AlertSubscriptionBase extends BaseAlertsSubscription {

    public void setAlertFilter(String filter) {
        getDelegate().setFilter(filter);
    }

    public void removeAlert(Long id) {
        getDelegate().removeAlert(id);
    }

    public void markAlert(String groupName) {
        getDelegate().markAlert(groupName);
    }

    /**
     * Adds by name only, passing null as the second argument.
     */
    public void addAlert(String name) {
        getDelegate().addAlert(name, null);
    }

    @Override
    public boolean[] getFilterStates() {
        return getDelegate().getFilterStates();
    }

    @Override
    public void applyFields(AlertFields alertFields) {
        getDelegate().applyFields(alertFields);
    }

    @Override
    public AccountProvider getAccountProvider() {
        return getDelegate().getAccountProvider();
    }

    @Override
    public AccountProvider getSelectedProvider() {
        return getDelegate().getSelectedProvider();
    }

    @Override
    public void onSubscribe() {
        getDelegate().onSubscribe();
    }

    @Override
    public void onUnsubscribe() {
        getDelegate().onUnsubscribe();
    }

    @Override
    public void refresh() {
        getDelegate().refresh();
    }

    public AlertSubscriptionBase(BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey, true);
    }

    @Override
    public boolean isRetained() {
        return false;
    }

    /**
     * Called from the delegate field initializer while this base is being constructed, so an
     * override runs before the subclass's own fields are set and must not rely on them;
     * AlertSubscription's version uses only its argument.
     */
    public abstract AlertsDelegate createDelegate(final BaseAlertsSubscription subscription);

    public final AlertsDelegate delegate = createDelegate(this);

    public AlertsDelegate getDelegate() {
        return delegate;
    }


}
