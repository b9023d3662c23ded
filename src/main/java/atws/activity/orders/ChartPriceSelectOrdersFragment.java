/*
 * Wraps a chart screen in price-select mode for one contract record and, when that record supports
 * orders on the chart, attaches a live orders table model to the chart callbacks. The constructor
 * registers the record and builds the model. subscribeOnStart binds the model to an account before
 * the base subscription starts, and unsubscribeOnStop stops the model after the base unsubscribes.
 * Attaching an activity or a fragment resets the model, and setAccount stops, rebinds and
 * resubscribes it when the account changes. createScreen restores chart state that was saved under
 * the subscription key's conid, if any exists.
 */
package atws.activity.orders;

import account.Account;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.contractdetails2.ContractDetailsSubscription;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ChartScreen;
import atws.shared.chart.ChartUtils;
import atws.shared.chart.ChartView;

import common.StringUtils;

import control.Record;
import control.ControlRegistry;

import managers.ManagerHolder;

import app.orders.table.OrdersModel;

import java.util.ArrayList;
import java.util.List;

public class ChartPriceSelectOrdersFragment extends BaseActivityScreen {

    public boolean dirty;
    public final OrdersModel liveOrdersModel;
    /**
     * Shared by every instance, but each model gets its own copy at construction, so later changes
     * to this list do not reach models that already exist.
     */
    public static final List liveOrders = new ArrayList();
    public Account account;

    public ChartPriceSelectOrdersFragment(Record record, BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        ChartCallbacks subscription = getSubscription();

        subscription.putRecord(record.conidExchange(), record);
        if (ChartUtils.isOrdersOnChartSupported(record)) {
            // The model stays null when the record does not support orders on the chart, and every
            // helper below checks for null before using it.
            liveOrdersModel = new OrdersModel(record.conidExchange(), new ArrayList<String>(liveOrders)) {

                @Override
                public String getModelName() {
                    return "ChartPriceSelectSubscription.ContractLiveOrdersTableModel";
                }

                @Override
                public List getOrderTypes() {
                    // The base list is copied before the extra order types are appended, so the
                    // list returned by super.getOrderTypes is never modified.
                    List orderTypes = new ArrayList(super.getOrderTypes());
                    orderTypes.addAll(OrdersModel.EXTRA_ORDER_TYPES);
                    return orderTypes;
                }

                @Override
                public String getDefaultFilter() {
                    return "ps";
                }
            };

            ((ManagerHolder) liveOrdersModel.getManager()).setShowCompleted(false);
            subscription.setTableModel(liveOrdersModel);
        } else {
            liveOrdersModel = null;
        }
    }

    private void subscribeToAccount() {
        // An account is bound only while the model is stopped, which is why setAccount calls
        // stopModel before calling this.
        if (liveOrdersModel != null && !liveOrdersModel.isRunning()) {
            if (account == null) {
                // Falls back to the registry's current account when none was set, and keeps it for
                // later calls.
                account = ControlRegistry.getInstance().getCurrentAccount();
            }
            liveOrdersModel.setAccount(account);
        }
    }

    private void stopModel() {
        if (liveOrdersModel != null && liveOrdersModel.isRunning()) {
            liveOrdersModel.stop();
        }
    }

    private void resetModel() {
        if (liveOrdersModel != null) {
            liveOrdersModel.reset();
        }
    }

    @Override
    public void subscribeOnStart() {
        // The account is bound before the base subscription starts.
        subscribeToAccount();
        super.subscribeOnStart();
    }

    @Override
    public void unsubscribeOnStop() {
        super.unsubscribeOnStop();
        stopModel();
    }


    @Override
    public ChartScreen createScreen(BaseSubscription.SubscriptionKey subscriptionKey) {
        Bundle state = null;
        // The key must be a ConidSubscription, otherwise this cast throws ClassCastException.
        int conid = ConidSubscription.getConid((ConidSubscription) subscriptionKey);
        // -1 means that no conid was given
        if (conid != -1) {
            ChartCallbacks savedChartCallbacks = ContractDetailsSubscription.findByRequestId(conid);
            if (savedChartCallbacks != null) {
                state = savedChartCallbacks.getSavedState();
            }
        }

        // A new callbacks object is always created, and a saved one only supplies its saved state.
        ChartCallbacks chartCallbacks = new ChartCallbacks(this, true, ChartView.Mode.priceSelect);
        if (state != null) {
            chartCallbacks.restoreState(state);
        }

        return chartCallbacks;
    }

    public void onActivityAttached(BaseActivity activity) {
        super.attachActivity(activity);
        resetModel();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public ChartScreen createDefaultScreen() {
        return null;
    }

    @Override
    public void attachActivity(Activity activity) {
        // Goes through onActivityAttached, so the attached activity must be a BaseActivity or the
        // cast throws.
        onActivityAttached((BaseActivity) activity);
    }

    @Override
    public void attachFragment(ActivityCallbacks activityCallbacks) {
        super.attachFragment(activityCallbacks);
        resetModel();
    }

    public static final class ConidSubscription extends BaseSubscription.SubscriptionKey {
        public final int conid;

        public ConidSubscription(BaseSubscription.SubscriptionKey subscriptionKey, int conid) {
            super(subscriptionKey);
            this.conid = conid;
        }

        public static int getConid(ConidSubscription conidSubscription) {
            return conidSubscription.conid;
        }
    }

    public ChartCallbacks getSubscription() {
        return (ChartCallbacks) getScreen();
    }

    public void setAccount(Account account) {
        // Does nothing when the account is unchanged; otherwise it stops the model first so that
        // subscribeToAccount, which skips running models, can rebind it.
        if (!StringUtils.equal(this.account, account)) {
            stopModel();
            this.account = account;
            subscribeToAccount();
        }
    }
}
