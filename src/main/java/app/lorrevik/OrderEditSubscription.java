/*
 * Drives the order editor. The constructor builds an order entry builder from the passed order
 * values and hands it, with a delegate over the edit fragment, to an OrderSubscriptionLogic
 * controller. Nearly every public method then forwards to that controller. Fragment and activity
 * callbacks point the controller at the current fragment and refresh its order panel. A child
 * orders table model is built lazily and shown or hidden alongside. The pause and resume hooks add
 * and remove the account and recurring-investment listeners as pairs.
 */
package app.lorrevik;

import account.Account;

import android.app.Activity;

import atws.activity.base.ActivityCallbacks;
import atws.activity.orders.EditActivityCallback;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrderEditFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.OrderEntryBase;
import atws.shared.activity.orders.OrderEntryBuilder;
import atws.shared.activity.orders.OrderEntryTelemetryListener;
import atws.shared.activity.orders.OrderInteractionListener;
import atws.shared.activity.orders.OrderSubscriptionLogic;
import atws.shared.activity.orders.OrderValueKey;
import atws.shared.activity.orders.ParamValuePair;
import atws.shared.activity.orders.PriceCapGetPresetResponse;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.util.LinksUtils;

import columns.ColumnIds;

import control.Record;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import links.DepositDestination;

import orders.OrderParamValue;
import orders.OrderRecord;
import orders.OrderRequest;
import orders.OrderRulesType;
import orders.OrderTypeToken;

import org.json.JSONObject;

import records.RecordCallback;

import app.attrs.SubscriptionManager;

import app.contract.ConidExchange;
import app.orders.table.OrdersModel;

/**
 * Subscription for the order editor.
 */
public class OrderEditSubscription extends OrderEntryBase implements OrderInteractionListener {

    /**
     * Set through setEditActivity; onAccountUpdated passes new accounts to it only while it is
     * non-null.
     */
    public EditActivityCallback m_editActivity;

    /**
     * Null until ensureChildOrdersTable builds it, which happens only when the configuration is
     * enabled, so every reader checks for null.
     */
    public OrdersModel m_childOrdersModel;

    /** A recurring investment changed: the edited order is asked again (it may be one of them). */
    public final Runnable m_recurringCallback = () -> controller.subscribeOrder();

    /**
     * Column ids of the child orders table. Each table built wraps them in its own ArrayList,
     * because Arrays.asList gives a fixed-size list.
     */
    public static final List s_childOrderFieldIds = Arrays.asList(ColumnIds.DESCRIPTION, ColumnIds.SIDE, ColumnIds.QUANTITY,
            ColumnIds.ORDER_TYPE, ColumnIds.PRICE, ColumnIds.STATUS,
            ColumnIds.FILLED);

    /**
     * The same OrderEditDelegate is given to both the builder and the controller. controller is
     * set only on the last line, so the other methods can be used only after construction
     * finishes.
     */
    public OrderEditSubscription(BaseSubscription.SubscriptionKey key, OrderEditFragment fragment, Record compactRecord, char side, boolean extendedHours,
                                 boolean allOrNone, String account, OrderTypeToken orderType, Double price, String conidex,
                                 boolean shouldSubmitViaIntentOnFailureToShowCompactChecks, OrderValueKey valueKey) {
        super(key);

        SubscriptionManager.register(this);
        // attachFragment later gives the controller a fresh delegate whenever a fragment resumes.
        OrderEditDelegate orderScreen = new OrderEditDelegate(fragment);

        OrderEntryBuilder builder = new OrderEntryBuilder(this, this, orderScreen);
        builder.setRecord(compactRecord).setSide(side).setExtendedHours(extendedHours).setAllOrNone(allOrNone).setExchange(account)
                .setPrice(price).setOrderType(orderType).setAccount(conidex).setReduceOnly(shouldSubmitViaIntentOnFailureToShowCompactChecks)
                .setValueKey(valueKey);
        setController(new OrderSubscriptionLogic(builder, orderScreen, shouldSubmitViaIntentOnFailureToShowCompactChecks));
    }

    @Override
    public void onRulesReceived(OrderRulesType rules, JSONObject json) {
        controller.applyRules(rules, json);
    }

    public void resetEditor() {
        controller.resetRules();
    }

    @Override
    public Record getOrderRecord() {
        return controller.getCurrentRecord();
    }

    public void cancelPending() {
        controller.cancelRequests();
    }

    public void setSaveEnabled(boolean saveEnabled) {
        controller.setSaveRequested(saveEnabled);
    }

    @Override
    public boolean isInProgress() {
        // Reports busy while the controller has a preview in flight, even when the base has
        // nothing pending.
        return super.isInProgress() || controller.isPreviewInFlight();
    }

    /**
     * Adds the account and recurring-investment listeners that onResumeSubscription removes; keep
     * the two methods in step so that no listener is left registered.
     */
    @Override
    public void onPauseSubscription() {
        super.onPauseSubscription();
        registerAccountListener();
        controller.applyPreviewOrRefresh();
        getLogger().log(".onSubscribe", true);
        RecurringInvestmentManager.instance().addListener(m_recurringCallback);
    }

    public void applyTemplate(ParamValuePair param) {
        // The price cap is saved, then its preset is saved with true; applyRequestSilently saves
        // only the preset, with false.
        controller.savePriceCap(param);
        controller.savePriceCapPreset(param, true);
    }

    @Override
    public void onResumeSubscription() {
        // The unsubscribe is scheduled and the child table hidden before the listeners are removed
        // and before the base resumes.
        controller.scheduleUnsubscribe();
        closeContractDetails();
        unregisterAccountListener();
        getLogger().log(".onUnsubscribe", true);
        RecurringInvestmentManager.instance().removeListener(m_recurringCallback);
        super.onResumeSubscription();
    }

    public void setEditActivity(EditActivityCallback editActivity) {
        m_editActivity = editActivity;
        // The edit activity also becomes the account listener.
        setAccountListener(editActivity);
    }

    @Override
    public void onActivityAttachedFirst(Activity activity) {
        // The cast requires the first attached activity to be an OrderEditActivity.
        onEditActivityReady((OrderEditActivity) activity);
    }

    public void setSide(char side) {
        controller.setOrderSide(side);
        // Order rules depend on the side, so they are reloaded right after the side changes.
        controller.reloadOrderRules();
    }

    @Override
    public void onFragmentAttached(ActivityCallbacks fragment) {
        super.onFragmentAttached(fragment);
        refreshFragment((OrderEditFragment) fragment);
    }

    public void clearAll() {
        // The account change is applied first, then the allocation data, and the stored state is
        // reapplied last so that it is not overwritten by the earlier steps.
        controller.onAccountChanged();
        controller.applyAllocationData();
        controller.reapplyStoredState();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onEditActivityResumed((OrderEditActivity) activity);
    }

    /**
     * Activates the child orders table when it exists and is not active.
     *
     * @return true if the table was activated by this call
     */
    public boolean dismissContractDetails() {
        if (m_childOrdersModel != null && !m_childOrdersModel.isActive()) {
            m_childOrdersModel.onShown();
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentResumed(ActivityCallbacks fragment) {
        // The controller gets a delegate for the resumed fragment before the page change and the
        // panel update, so both of them act on that fragment.
        attachFragment((OrderEditFragment) fragment);
        controller.onPageChanged((OrderEditFragment) fragment);
        updateFragment((OrderEditFragment) fragment);
    }

    public void loadRecord(Record record, char orderSide, OrderRulesType orderRulesType) {
        controller.requestRulesIfNeeded(record, orderSide, orderRulesType);
    }

    public final void refreshFragment(OrderEditFragment fragment) {
        // Fragments whose order panel is not built yet are skipped; updateFragment skips them in
        // the same way.
        if (fragment.getOrderPanel() != null) {
            fragment.refreshOrderPanel();
        }
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
    }

    /**
     * Deactivates the child orders table when it is active.
     */
    public final void closeContractDetails() {
        if (m_childOrdersModel != null && m_childOrdersModel.isActive()) {
            m_childOrdersModel.onHidden();
        }
    }

    public boolean isEditable() {
        return !controller.isOrderDone();
    }

    public void attachFragment(OrderEditFragment fragment) {
        // Each call replaces the controller's order screen with a new delegate around the given
        // fragment.
        controller.setOrderScreen(new OrderEditDelegate(fragment));
    }

    @Override
    public void stopHourglass() {
        // Pending requests are cancelled before the base stops the hourglass.
        controller.cancelRequests();
        super.stopHourglass();
    }

    public void showMessageLater(final String message) {
        // Posted to the UI thread; showMessage2 drops the message if no order edit fragment with
        // an activity is present when the post runs.
        postToUi(() -> showMessage2(message));
    }

    @Override
    public OrderParamValue getOrderDefinition() {
        return controller.getOrderDefinition();
    }

    public String getSymbol() {
        return controller.getBuilderSymbol();
    }

    @Override
    public void initOrderUi() {
        controller.subscribeOrder();
    }

    @Override
    public RecordCallback getCurrentPreview() {
        return controller.getCompactListener();
    }

    @Override
    public Account getAccount() {
        return controller.getAccount();
    }

    @Override
    public void setCurrentPreview(RecordCallback orderPreview) {
        controller.setCompactListener(orderPreview);
    }

    @Override
    public void attachActivity(Activity activity) {
        bindActivity((OrderEditActivity) activity);
    }

    @Override
    public OrderEntryTelemetryListener getOrderEditorState() {
        // The controller itself serves as the telemetry state.
        return controller;
    }

    public String getTitle() {
        return controller.getAllocationMethod();
    }

    @Override
    public void submitOrder(Long orderId, Long altOrderId, boolean preTradeGreeks) {
        controller.subscribeStatus(orderId, altOrderId, preTradeGreeks);
    }

    @Override
    public void onOrderSubmitted(Long orderId, Long altOrderId, String contractArr) {
        controller.onOrderStatusUpdate(orderId, altOrderId, contractArr);
    }

    public final void updateFragment(OrderEditFragment fragment) {
        if (fragment.getOrderPanel() != null) {
            fragment.updateOrderPanel();
        }
    }

    public void restoreFragment(OrderEditFragment fragment) {
        // Activates the child table if it is built and inactive, then updates the panel of the
        // given fragment.
        dismissContractDetails();
        updateFragment(fragment);
    }

    @Override
    public Record getRecord() {
        return controller.getRecord();
    }

    public void onEditActivityResumed(OrderEditActivity orderEditActivity) {
    }

    public EditActivityCallback getEditActivity() {
        return m_editActivity;
    }

    public OrdersModel getChildOrdersTable() {
        return m_childOrdersModel;
    }

    public void bindActivity(OrderEditActivity activity) {
        if (m_childOrdersModel != null) {
            // The host of the child table is cleared before the base attaches the new activity.
            m_childOrdersModel.setTableHost(null);
        }
        super.attachActivity(activity);
    }

    public void onEditActivityReady(OrderEditActivity activity) {
        // Runs on the first attach. The controller's onStop gets the activity before the panel of
        // the current fragment is refreshed, and that fragment must be an OrderEditFragment.
        controller.onStop(activity);
        refreshFragment((OrderEditFragment) activity.getCurrentFragment());
    }

    @Override
    public boolean shouldRequestPdf() {
        return true;
    }

    public final void ensureChildOrdersTable(Long conid) {
        // The table is built once. A call with conid 1234 builds it for ConidExchange(1234), and a
        // later call with 5678 keeps the 1234 table.
        if (ControlRegistry.getInstance().getConfig().isEnabled() && m_childOrdersModel == null) {
            // The anonymous subclass fixes the table name and the source "oe".
            m_childOrdersModel = new OrdersModel(new ConidExchange(conid.intValue()), new ArrayList(s_childOrderFieldIds)) {

                @Override
                public String getTableName() {
                    return "OrderSubscription.ChildOrdersTableModel";
                }

                public String getSource() {
                    return "oe";
                }
            };
            // The table takes the controller's account and starts hidden until
            // dismissContractDetails or restoreFragment activates it.
            m_childOrdersModel.setAccount(getAccount());
            m_childOrdersModel.onHidden();
        }
    }

    /**
     * Returns null when the configuration is disabled and no table was built earlier.
     */
    public OrdersModel loadChildOrdersTable(Long conid) {
        ensureChildOrdersTable(conid);
        return m_childOrdersModel;
    }

    public void setContract(Long conid, boolean silent) {
        controller.setContract(conid, silent);
    }

    public final void showMessage2(String error) {
        ActivityCallbacks fragment = getFragment();
        // The message is shown only on an order edit fragment still attached to an activity;
        // otherwise it is dropped, and progress is left running.
        if (fragment instanceof OrderEditFragment && fragment.getActivity() != null) {
            dismissProgress();
            ((OrderEditFragment) fragment).showError(error);
        }
    }

    @Override
    public void onAccountUpdated(Account account) {
        super.onAccountUpdated(account);
        if (m_editActivity != null) {
            m_editActivity.setAccount(account);
        }
    }

    @Override
    public String getSubscriptionName() {
        return "OrderSubscription";
    }

    public void applyRequestSilently(ParamValuePair param) {
        controller.savePriceCapPreset(param, false);
    }

    public PriceCapGetPresetResponse getPreviewData() {
        return controller.getPriceCapPreset();
    }

    public boolean isValidOrder() {
        // Returns whatever the controller's immediate snapshot refresh request reports.
        return controller.requestSnapshotRefreshNow();
    }

    @Override
    public void setOrderMessage( OrderRecord orderRecord ) {
        // The base handles the order message first, and only then are pending requests cancelled.
        super.setOrderMessage( orderRecord );
        controller.cancelRequests();
    }

    public void setOrderPreset(OrderRequest orderRequest) {
        controller.requestOrderPreview(orderRequest);
    }

    /** Opens the external page url (of the link type) through the callback. */
    public void openExternalLink(DepositDestination type, String url, LinksUtils.LinkCallback callback) {
        callback.onResult(url);
    }
}
