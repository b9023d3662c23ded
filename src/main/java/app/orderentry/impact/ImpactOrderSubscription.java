/*
 * Holds the order-entry state of the impact order screen and hands nearly all work to an
 * ImpactOrderSupport controller. The constructor wraps the host view in an ImpactOrderWrapper,
 * fills an OrderEntryBuilder with the launch values, and gives the builder and the same wrapper to
 * a new controller. Rules, preview, submit and status calls then go straight to that controller.
 * When a fragment resumes, wrapActivity gives the controller a fresh wrapper around the resumed
 * view. The active and detailsExpanded flags are plain state that lives here rather than in the
 * controller.
 */
package app.orderentry.impact;

import records.RecordCallback;

import account.Account;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.orders.OrderEntryBase;
import atws.shared.activity.orders.OrderEntryBuilder;
import atws.shared.activity.orders.OrderEntryTelemetryListener;
import atws.shared.activity.orders.OrderEntryView;
import atws.shared.activity.orders.OrderInteractionListener;
import atws.shared.activity.orders.OrderLiveData;
import atws.shared.activity.orders.OrderValueKey;
import atws.shared.logos.CompanyLogoManager;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import app.order.editor.ImpactOrderSupport;

import control.FeatureFlags;
import control.Record;

import service.ServiceResponse;

import orders.AbstractOrderData;
import orders.Order;
import orders.OrderParamValue;
import orders.OrderRulesType;
import orders.OrderTypeToken;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

/**
 * Subscription for the impact order screen. Nearly every call goes to the ImpactOrderSupport
 * controller set in the constructor, as the regular ticket's subscription calls its controller.
 */
public class ImpactOrderSubscription extends OrderEntryBase implements OrderInteractionListener {

    /**
     * Changed only through setActive and read through isActive; nothing else in this class writes
     * it.
     */
    public boolean active;

    /** The ticket's performance details are open; kept here so that they stay open when the ticket is made again. */
    public boolean detailsExpanded;

    /** The ticket's entry flag: it was opened for extended hours (the builder's flag), as the focused flow reads it. */
    public final MutableLiveData<Boolean> entryFlags;

    public MutableLiveData<Boolean> entryFlags() {
        return entryFlags;
    }

    public boolean isDetailsExpanded() {
        return detailsExpanded;
    }

    public void setDetailsExpanded(boolean expanded) {
        detailsExpanded = expanded;
    }

    public ImpactOrderSubscription(
            OrderEntryView activity,
            Record record,
            char side,
            boolean extendedHours,
            String exchange,
            OrderTypeToken orderType,
            Double price,
            String account,
            boolean isPreview,
            OrderValueKey valueKey) {
        // The base subscription is keyed by the host view's subscription status. Java requires
        // this call to come before any field is set.
        super(activity.getSubscriptionStatus());

        // One wrapper instance goes to both the builder and the controller, so both talk to the
        // view through the same adapter.
        ImpactOrderWrapper wrapper = new ImpactOrderWrapper(activity);
        // buildOrder is final, so no subclass can change what runs here while the object is still
        // being constructed.
        OrderEntryBuilder builder = buildOrder(
                record, side, extendedHours, exchange, orderType, price, account, wrapper, valueKey);
        setController(new ImpactOrderSupport(builder, wrapper, isPreview));
        // The live data starts out holding the launch's extendedHours value, so an observer gets
        // that value as soon as it becomes active.
        entryFlags = new MutableLiveData<>(extendedHours);
    }

    @Override
    public void onRulesReceived(OrderRulesType rulesType, JSONObject data) {
        controller.applyRules(rulesType, data);
    }

    @Override
    public Record getOrderRecord() {
        return controller.getCurrentRecord();
    }

    @Override
    public void onPauseSubscription() {
        super.onPauseSubscription();
        registerAccountListener();
        controller.applyPreviewOrRefresh();
        RecurringInvestmentManager.getInstance().addListener(recurringListener);
        Record rec = getRecord();
        if (rec != null) {
            CompanyLogoManager.getInstance().requestLogo(rec, CompanyLogoManager.CompanyLogoType.MARK_SMALL);
        }
    }

    @Override
    public void onResumeSubscription() {
        unregisterAccountListener();
        controller.scheduleUnsubscribe();
        RecurringInvestmentManager.getInstance().removeListener(recurringListener);
        super.onResumeSubscription();
    }

    @Override
    public void onFragmentResumed(ActivityCallbacks activity) {
        // The cast requires the resumed activity to be an OrderEntryView; any other type throws
        // ClassCastException. The new wrapper is set before onPageChanged, so the controller
        // handles the page change against the resumed view.
        wrapActivity((OrderEntryView) activity);
        controller.onPageChanged(activity);
    }

    @Override
    public void clearOrderInput() {
        controller.clearPreview();
    }

    @Override
    public OrderParamValue getOrderDefinition() {
        return controller.getOrderDefinition();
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
        // The cast holds because the constructor always installs an ImpactOrderSupport as the
        // controller.
        return ((ImpactOrderSupport) controller).getAccount();
    }

    @Override
    public void setCurrentPreview(RecordCallback activity) {
        controller.setCompactListener(activity);
    }

    @Override
    public void bindFragment(ActivityCallbacks view) {
        super.bindFragment(view);
    }

    @Override
    public OrderEntryTelemetryListener getOrderEditorState() {
        // The controller itself serves as the editor state, so its type must also be an
        // OrderEntryTelemetryListener.
        return controller;
    }

    @Override
    public void cancelPendingRequest() {
        controller.cancelRequests();
    }

    @Override
    public void reloadOrder() {
        // Only clears the controller's refresh-pending flag; nothing is requested here.
        controller.setRefreshPending(false);
    }

    @Override
    public void submitOrder(Long conId, Long exchangeId, boolean isCryptoAvailable) {
        // Submitting here means subscribing the controller to status for the given contract and
        // exchange ids, with the crypto availability flag passed along.
        controller.subscribeStatus(conId, exchangeId, isCryptoAvailable);
    }

    @Override
    public boolean hasCostReport() {
        // The impact ticket always reports that it has a cost report, whatever the order state.
        return true;
    }

    public final OrderEntryBuilder buildOrder(
            Record rec,
            char side,
            boolean extendedHours,
            String exchange,
            OrderTypeToken orderType,
            Double price,
            String account,
            ImpactOrderWrapper wrapper,
            OrderValueKey valueKey) {
        // This subscription is passed as both of the builder's first two arguments; the wrapper
        // comes third. Each setter returns the builder, so the calls chain and the same instance
        // is returned.
        OrderEntryBuilder result = new OrderEntryBuilder(this, this, wrapper);
        result
                .setRecord(rec)
                .setSide(side)
                .setExtendedHours(extendedHours)
                .setExchange(exchange)
                .setOrderType(orderType)
                .setPrice(price)
                .setAccount(account)
                .setValueKey(valueKey);
        return result;
    }

    /**
     * The forecast (an event contract's record of the order's side) gets its rules, as the ticket's
     * first rules are asked: their contract label is what the event panels show of it.
     */
    public void requestForecast() {
        controller.requestRulesDefault(controller.getEffectiveRecord(), controller.getOrderSide(), controller.getInitialRulesType());
    }

    public ServiceResponse getPreviewData() {
        return controller.getPartnerDisclaimer();
    }

    @Override
    public Record getRecord() {
        return ((ImpactOrderSupport) controller).getRecord();
    }

    public void applyConid(Long conId, boolean isCryptoAvailable) {
        controller.setContract(conId, isCryptoAvailable);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void showOrderError() {
        super.showOrderError();
        controller.requestRefreshUi();
    }

    public ImpactOrderSupport getOrderController() {
        return (ImpactOrderSupport) controller;
    }

    @Override
    public boolean shouldRequestPdf() {
        return true;
    }

    public boolean hasValidOrder() {
        return controller.requestSnapshotRefreshNow();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The ticket closes: its controller's next unsubscribe closes the records too. */
    public void setOrderClosed(boolean closed) {
        controller.m_forceClose = closed;
    }

    public void clearOrder() {
        controller.releaseSubscriptions();
    }

    /** Whether the preview shows the order disclosure: when the order disclosure is on, as the regular ticket's account section shows it. */
    public DisclosureState getDisclosureState() {
        // A new DisclosureState is made on every call, so callers should read showDisclosure
        // rather than compare instances.
        return new DisclosureState(FeatureFlags.ORDER_DISCLOSURE.isEnabled(true));
    }

    public static class DisclosureState {
        /**
         * Fixed when the state is created; a later change to the feature flag needs a new call to
         * getDisclosureState.
         */
        public final boolean showDisclosure;

        public DisclosureState(boolean showDisclosure) {
            this.showDisclosure = showDisclosure;
        }
    }

    /** The order's data as its last status (the response data) reported it; none before one. */
    public AbstractOrderData.StatusRecordOrderData lastOrderData() {
        Order order = getOrderState().getResponseData().getValue();
        // A new wrapper object is built on each call, even when the response data has not changed.
        return order != null ? new AbstractOrderData.StatusRecordOrderData(order) : null;
    }

    public OrderLiveData getOrderState() {
        return controller.getLiveData();
    }

    @Override
    public String getSubscriptionName() {
        return "ImpactOrderSubscription";
    }

    public void wrapActivity(OrderEntryView view) {
        // Replaces the controller's screen adapter; the wrapper made in the constructor, or by an
        // earlier call, is no longer used by the controller after this.
        controller.setOrderScreen(new ImpactOrderWrapper(view));
    }

    @Override
    public void onOrderSubmitted(Long orderId, Long orderRefId, String signature) {
        // The order id, reference id and signature pass unchanged to the controller's status
        // update.
        controller.onOrderStatusUpdate(orderId, orderRefId, signature);
    }
}
