/*
 * Base order-screen logic that runs a dialog state machine for order entry: the hourglass guards,
 * a warning sequence, order-message and CQE dialogs, and an EU cost-report preview that ends in a
 * PDF request. Replies and results are posted through StartupManager or runOnUi before they change
 * dialog state, and each state then calls restoreState or updateState so the base screen shows the
 * matching dialog. Warnings are shown one at a time until none remain, and the sequence ends in
 * the subclass's onOrderSubmitted or showOrderError. Request ids sent from here are kept in
 * m_pendingIds and handed to the registry on unsubscribe. Subclasses supply the order, record and
 * account, plus the submit and reload hooks.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import core.CoreHolder;
import service.ServiceResponse;

import resources.ResourceStrings;

import dialogs.DialogBuilderFactory;
import dialogs.OrderDialog;
import dialogs.OrderLoadingDialog;

import preview.PreviewCallbackWrapper;
import preview.PreviewCallback;
import preview.OrderPreviewResult;

import params.ConfirmationParamsCallback;

import app.ids.LayoutIds2;
import app.ids.StringIds2;

import fields.FieldDefs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.OrientationSetter;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.LogoutHandler;
import atws.shared.app.StartupManager;
import atws.shared.orders.OrderStatus;
import atws.shared.util.BaseUIUtil;

import control.FeatureFlags;
import control.LogoutReason;
import control.Record;
import control.ControlRegistry;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import messages.InvalidDataException;

import account.Account;

import orders.Order;
import orders.OrderRecord;
import orders.OrderRequest;
import orders.OrderRulesType;
import orders.OrderSubmitError;
import orders.OrderSubmitResult;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CapabilitySet;
import utils.CodecUtils;
import utils.Logger;
import utils.ResultCallback;

/**
 * Logic required to subscribe for order messages.
 */
public abstract class OrderSubscription extends BaseActivityScreen {

    /**
     * Holds the open warnings and leads them one by one to onOrderSubmitted or showOrderError;
     * isInProgress counts it as busy.
     */
    public final WarningDialogLogic m_warningHandler = new WarningDialogLogic();
    public final ActionHelper.ReloadFlag m_simpleDialog = new ActionHelper.ReloadFlag();
    public final CqeDialogLogic m_cqeDialog = new CqeDialogLogic();
    public final MessageDialogLogic m_messageDialog = new MessageDialogLogic();
    public final ActionHelper.LoadingGuard m_hourglass = new ActionHelper.LoadingGuard(false);
    /**
     * A concurrent sorted set, so adds and the unsubscribe sweep need no extra locking and a
     * repeated id is stored once; it rejects null, which addPendingId filters out.
     */
    public final Set<String> m_pendingIds = new ConcurrentSkipListSet<>();
    /**
     * Volatile so getPendingRequest and getSubscriptionId can read the latest id without locking;
     * an unsubscribe does not clear it.
     */
    public volatile String m_lastRequestId;
    /**
     * The reply callback handed to order-message dialogs, so a user's answer comes back through
     * this screen.
     */
    public final OrderSubmitCallback m_requestHelper = new OrderSubmitCallback(this);

    /**
     * A modal guard for the cost-report preview; cancelling it finishes the guard and refreshes
     * state, so a late preview result fails the currentState check in onResult and is dropped.
     */
    public final ActionHelper.LoadingGuard m_previewHourglass = new ActionHelper.LoadingGuard(true, new Runnable() {
        @Override
        public void run() {
            m_previewHourglass.finish();
            updateState();
        }
    });

    public boolean m_paused;

    /**
     * Last EU cost report taken from a preview result; onResult resets it to null first, so it
     * stays null after a reply without a report.
     */
    public JSONObject m_costReportJson;

    public boolean isPreviewEnabled() {
        return true;
    }

    /**
     * Default false, so requestCqeWithFallback still shows the raw error even when a fallback is
     * offered.
     */
    public boolean hasCostReport() {
        return false;
    }

    public JSONObject getCostReportPayload() {
        return m_costReportJson;
    }

    public OrderSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public Record getRecord() {
        return null;
    }

    public Account getAccount() {
        return null;
    }

    /** The screen's order (null until there is one); the order screens' subscriptions give theirs. */
    public Order getOrder() {
        return null;
    }

    /**
     * Defaults to the screen's order; an override can preview a different order than the one
     * shown.
     */
    public Order getOrderPreviewRequest() {
        return getOrder();
    }

    public OrderSubmitCallback getOrderRequestHelper() {
        return m_requestHelper;
    }

    /**
     * Busy only while the submit hourglass, the order-message dialog or the warning dialog is
     * current; the preview hourglass and CQE dialog do not count.
     */
    public boolean isInProgress() {
        Object state = currentState();
        return (state == m_hourglass) || (state == m_messageDialog) || (state == m_warningHandler);
    }

    @Override
    public void subscribeOnStart() {
        // The data hook runs after the base subscription starts, and unsubscribeOnStop runs its
        // counterpart before the base stops, so the hooks sit inside the base subscription.
        super.subscribeOnStart();
        onPauseSubscription();
    }

    @Override
    public void unsubscribeOnStop() {
        onResumeSubscription();
        super.unsubscribeOnStop();
    }

    /** The order rules' loading guard: shown (as the screen's state) while the rules load. */
    public class RulesGuard extends ActionHelper.LoadingGuard {
        public RulesGuard() {
            super(false);
        }

        @Override
        public void start() {
            super.start();
            showGuard(this);
        }
    }

    /** The secondary rules' loading guard: modal when it says so; cancelling it runs onCancel. */
    public class RulesLoading extends ActionHelper.LoadingGuard {
        public RulesLoading(boolean modal, Runnable onCancel) {
            super(modal, onCancel);
        }

        @Override
        public void start() {
            super.start();
            showGuard(this);
        }
    }

    /** The screen's progress follows its current state: shown while that is an active guard. */
    public void refreshGuard() {
        Object state = currentState();
        // A dialog or other non-guard state passes null, which leaves no progress guard applied.
        applyLoadingGuard(state instanceof ActionHelper.LoadingGuard ? (ActionHelper.LoadingGuard) state : null);
    }

    /** An update of the order screen (a rules answer, a status tick): it runs on the UI thread. */
    public void setOnUpdate(Runnable update) {
        runOnUi(update);
    }

    /** The order's status is followed by its recurring timer (order screens may turn it off). */
    public boolean isRecurringEnabled() {
        return true;
    }

    /** A preview that came back invalid is kept as the screen's preview (off by default). */
    public boolean keepInvalidPreview() {
        return false;
    }

    /** The order screen's data starts (on each subscribe): the screens register their listeners here. */
    public void onPauseSubscription() {
    }

    /** The order screen's data stops (on each unsubscribe): the screens remove their listeners here. */
    public void onResumeSubscription() {
    }

    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();
        // Each pending request id is handed to the registry's sendDispatcherText, then the set is
        // cleared so getPendingRequest returns null from now on.
        final ControlRegistry tradingSession = ControlRegistry.getInstance();
        m_pendingIds.forEach(tradingSession::sendDispatcherText);
        m_pendingIds.clear();
    }

    @Override
    public OrientationSetter orientationSetter() {
        return null;
    }

    public abstract Record getOrderRecord();

    /**
     * Called by onOrderWarnings when the error is not a failure; onOrderSubmitted and
     * showOrderError end the warning sequence, and reloadOrder serves cancelPreview and
     * reloadUnlessBusy.
     */
    public abstract void submitOrder(Long id, Long serverId, boolean setStatus);

    public abstract void showOrderError();

    public abstract void reloadOrder();

    /**
     * Makes m_hourglass the current state, which isInProgress treats as busy and reloadUnlessBusy
     * will not reload over; sendCqe calls it before a reply is sent.
     */
    public void stopHourglass() {
        showGuard(m_hourglass);
    }

    public Dialog getWarningDialog() {
        return m_warningHandler.dialog();
    }

    public Dialog getMessageDialog() {
        return m_messageDialog.dialog();
    }

    public void setOrderMessage(OrderRecord msg) {
        m_messageDialog.postMessage(msg);
    }

    public void showMessage(String msg) {
        m_simpleDialog.showMessage(msg);
    }

    public void showHourglassDialog(String msg) {
        m_simpleDialog.showMessageWithAction(msg, new Runnable() {
            @Override
            public void run() {
                // The dialog state is finished before logout, so the screen does not stay in the
                // message state while logout runs.
                finishState(m_simpleDialog);
                LogoutHandler.logout(LogoutReason.FATAL_ERROR);
            }
        });
    }

    public void showErrorWithRetry(String error) {
        // The retry action comes from the base screen; this only shows the error with it attached.
        m_simpleDialog.showMessageWithAction(error, m_retryAction);
    }

    public void requestCqe(String errorTitle, OrderSubmitError errorMessage) {
        requestCqeWithFallback(errorTitle, errorMessage, false);
    }

    /**
     * Account and record are read once, so the validity check and the request use the same values.
     */
    public void requestCqeWithFallback(String errorTitle, OrderSubmitError errorMessage, boolean hasFallback) {
        final Account account = getAccount();
        final Record cd = getRecord();

        // When the service can answer, the dialog opens with the title right away and fills in
        // later; the callbacks switch to the UI thread before changing the dialog, and a failure
        // marks it failed instead of closing it.
        if (isValidRequest(account, cd, errorMessage)) {
            m_cqeDialog.showCqe(errorTitle, errorMessage);
            requestCqeMessage(errorMessage, account, cd, new ResultCallback() {
                @Override
                public void onFail(final String error) {
                    BaseTwsPlatform.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Logger.err("CQE request fail: " + error);
                            m_cqeDialog.markCqeFailed();
                        }
                    });
                }

                @Override
                public void onSuccess(Object obj) {
                    final ServiceResponse message = (ServiceResponse) obj;
                    BaseTwsPlatform.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            m_cqeDialog.setCqeMessage(message);
                        }
                    });
                }
            });
        } else if (!hasFallback || !hasCostReport()) {
            // no fallback or does not have cost report payload => show the raw error
            showMessage(errorTitle);
        }
    }

    public void requestCqeForMessages(List<String> messages, OrderSubmitError errorMessage) {
        requestCqeForMessagesWithFallback(messages, errorMessage, false);
    }

    /**
     * Joins the messages with newlines and no leading or trailing one: ["A","B"] gives "A\nB", and
     * an empty list gives an empty title.
     */
    public void requestCqeForMessagesWithFallback(List<String> messages, OrderSubmitError errorMessage, boolean hasFallback) {
        StringBuilder message = new StringBuilder();
        for (String s_message : messages) {
            if (message.length() > 0)
                message.append("\n");

            message.append(s_message);
        }

        requestCqeWithFallback(message.toString(), errorMessage, hasFallback);
    }

    /**
     * Leaves the submit hourglass, not the preview one, and then reloads the order from the
     * subclass.
     */
    public void cancelPreview() {
        finishState(m_hourglass);
        reloadOrder();
    }

    public OrderRequest createOrderRequest() throws InvalidDataException {
        // With this default, requestOrderPreviewWithEuCostReport logs and returns before sending
        // anything.
        return null;  // override by subclasses that can create a valid OrderPreview
    }

    /**
     * Needs a non-null account, which requestCqeWithFallback makes sure of through isValidRequest
     * before it calls here.
     */
    public void requestCqeMessage(final OrderSubmitError errorMessage, final Account account, final Record cd, ResultCallback callback) {
        final Activity activity = activity();
        // Without an activity or a service id the request is dropped with only a warning, so the
        // callback is never called and the dialog keeps waiting.
        if (activity == null) {
            logger().warning(".requestCqeMessage request failed due activity is null");
            return;
        }

        final String serviceId = errorMessage.serviceId();
        if (StringUtils.isEmpty(serviceId)) {
            logger().warning(".requestCqeMessage request failed due serviceId is null");
            return;
        }

        CoreHolder.instance().loadMessage(activity, serviceId, buildRequestParams(errorMessage.orderId(), account.accountId(), cd), null, errorMessage.serviceParams(), callback);
    }

    /**
     * All five must hold: error, account and record present, a non-empty service id, and a core
     * that supports that service.
     */
    public boolean isValidRequest(Account account, Record cd, OrderSubmitError errorMessage) {
        return (errorMessage != null) && (account != null) && (cd != null) &&
                StringUtils.isNotEmpty(errorMessage.serviceId()) &&
                CoreHolder.instance().supports(errorMessage.serviceId());
    }

    /**
     * Keys are added only when they have a value, except account_id and conid, which are always
     * set; for example, a null orderId and an empty exchange give only account_id, sec_type and
     * conid. cd.contract() must not be null.
     */
    public final Map buildRequestParams(String orderId, String accountId, Record cd) {
        Map<String, String> requestParams = new HashMap<>();

        requestParams.put("account_id", accountId);
        if (orderId != null)
            requestParams.put("order_id", orderId);

        final String secType = cd.secType();
        if (StringUtils.isNotEmpty(secType))
            requestParams.put("sec_type", secType);

        final String exchange = cd.exchange();
        if (StringUtils.isNotEmpty(exchange))
            requestParams.put("exchange", exchange);

        requestParams.put("conid", String.valueOf(cd.contract().conid()));

        return requestParams;
    }

    public void requestOrderPreviewWithEuCostReport(Order order) {
        // The status is read only when the order reports one, so an order without a status gives
        // null here, not a default.
        final Object orderStatus = (order != null && order.hasStatus()) ? order.status() : null;
        // Stops when the order exists and has a non-empty order id and either has no status or a
        // done status.
        if (order != null && StringUtils.isNotEmpty(order.orderId()) && (orderStatus == null || OrderStatus.orderDone(orderStatus.toString()))) {
            Logger.log(String.format("OrderSubscriptionLogic ignored to request Cost Report Order preview since order status is '%s'", orderStatus), true);
            return;
        }

        final OrderRequest orderRequest;
        try {
            // The base class returns null; only subclasses that can build a request reach the send
            // below.
            orderRequest = createOrderRequest();

        } catch (InvalidDataException ex) {
            Logger.error(String.format("requestOrderPreviewWithAcmeEuCostReport: OrderPreview request failed due '%s'", ex.getMessage()), ex);
            return;
        }

        if (orderRequest == null) {
            Logger.err("requestOrderPreviewWithAcmeEuCostReport: Could not create order request.");
            return;
        }
        // The guard is shown before the send so that onResult can tell a live request from one the
        // user cancelled.
        showGuard(m_previewHourglass);

        OrderPreviewResult orderPreviewResult = new OrderPreviewResult();
        orderRequest.fillPreview(orderPreviewResult);
        // Asks the preview reply to carry the EU cost report on top of the usual preview fields.
        orderPreviewResult.addField(FieldDefs.EU_COST_REPORT.create(true));
        ControlRegistry.getInstance().sendMessage(orderPreviewResult, new PreviewCallbackWrapper(new PreviewCallback() {
            @Override
            public void onError(final String err, final OrderSubmitError errMsg) {
                // Leaves the preview hourglass state and tells the user, as a reply without a report does.
                Logger.err(String.format("ACME Cost Report OrderPreview request failed due '%s'", err));
                finishState(m_previewHourglass);
                showError(ResourceStrings.getString(StringIds2.cost_report_failed));
            }

            @Override
            public void onFailure(final String requestId) {
                // A timeout reuses the error path with the request id as the error text, so the
                // user sees the same failure message.
                onError(requestId, null);
                Logger.err(String.format("ACME Cost Report OrderPreview request timed out. '%s'", requestId));
            }

            @Override
            public void onResult(final OrderPreviewResult.ImpactResponse impact) {
                // A cancelled or replaced preview guard means the user left this request, so its
                // result must not start a PDF download.
                if (currentState() != m_previewHourglass) {
                    Logger.err("requestOrderPreviewWithAcmeEuCostReport: hourglass canceled, skip order preview response");
                    return;
                }

                if (ControlRegistry.isInteractiveLogin())
                    Logger.log("requestOrderPreviewWithAcmeEuCostReport OrderPreview data:" + impact, true);
                m_costReportJson = null;
                // With the simulation flag on, the fixed literal report below is used even when
                // the reply carries its own.
                if (impact.hasEuCostReport() || FeatureFlags.EU_COST_REPORT_SIMULATION.enabled()) {
                    if (FeatureFlags.EU_COST_REPORT_SIMULATION.enabled()) {
                        try {
                            // If parsing fails, m_costReportJson stays null and the missing-report
                            // branch below ends the guard.
                            m_costReportJson = new JSONObject("{\"lang\":\"en\",\"template\":\"EU_COST_OPENING\",\"xmlData\":\"<EUCostReport>\\n  <clientName>ABC Enterprices</clientName>\\n  <accountNumber>U987655</accountNumber>\\n  <accountCurrency>EUR</accountCurrency>\\n  <contractIsin>JE00B1VS3333</contractIsin>\\n  <contractName>PHAG</contractName>\\n  <tradingCurrency>EUR</tradingCurrency>\\n  <direction>LONG</direction>\\n  <orderValueInTrdCcy>32,258</orderValueInTrdCcy>\\n  <investmentInBaseCcy>10,000</investmentInBaseCcy>\\n  <holdingPeriod>5</holdingPeriod>\\n  <totalInvestmentServicesCost value=\\\"38.72\\\" percent=\\\"0.39%\\\"/>\\n  <totalFinancialInstrumentCost value=\\\"2.2\\\" percent=\\\"0.02%\\\"/>\\n  <totalThirdPartyPaymentsReceived value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <totalAggregatedCost value=\\\"40.91\\\" percent=\\\"0.41%\\\"/>\\n  <ccInvestmentServices>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"38.72\\\" percent=\\\"0.39%\\\"/>\\n  </ccInvestmentServices>\\n  <ccCommissions>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <total value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  </ccCommissions>\\n  <ccExchangeFees>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccExchangeFees>\\n  <ccStampTaxes>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccStampTaxes>\\n  <ccFinancingCosts>\\n  <onGoing value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  <total value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  </ccFinancingCosts>\\n  <ccBorrowFees>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccBorrowFees>\\n  <ccInvstSrvcOther>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccInvstSrvcOther>\\n  <ccFinInstrumentCost>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  </ccFinInstrumentCost>\\n  <ccSpreadCost>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccSpreadCost>\\n  <ccMgmtFees>\\n  <onGoing value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  <total value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  </ccMgmtFees>\\n  <ccFinInstrOther>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccFinInstrOther>\\n  <ccAncillaryServices>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccAncillaryServices>\\n  <ccAncServOther>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccAncServOther>\\n  <ccTpartyPayements>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccTpartyPayements>\\n  <ccInducements>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccInducements>\\n  <ccGrandTotal>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"8.66\\\" percent=\\\"0.09%\\\"/>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"40.91\\\" percent=\\\"0.41%\\\"/>\\n  </ccGrandTotal>\\n  </EUCostReport>\"}");
                        } catch (JSONException e) {
                            Logger.err("AllowedFeatures.s_acmeUuCostReportSimulation simulation fail");
                        }
                    } else {
                        m_costReportJson = impact.euCostReport();
                    }
                }


                if (m_costReportJson == null) {
                    Logger.err("requestOrderPreviewWithAcmeEuCostReport: cannot request pdf because message.euCostReport() is missing");
                    finishState(m_previewHourglass);
                    showError(ResourceStrings.getString(StringIds2.cost_report_missing));
                } else {
                    // The PDF request is bound to this screen and the preview guard, so finishing
                    // the guard is left to that request on this branch.
                    OrderUtils.requestCostReportLinks(m_costReportJson, new CostReportPdfRequest(OrderSubscription.this, m_previewHourglass) {
                        @Override
                        public File getOutputFile() {
                            Record rec = OrderSubscription.this.getRecord();
                            String prefix = null;
                            if (rec != null && StringUtils.isNotEmpty(rec.symbol()))
                                prefix = rec.symbol() + "_";

                            // Name is the optional symbol prefix, then "cost_impact_", then whole
                            // epoch seconds; for example, symbol "ABC" at 5000999 ms gives
                            // ABC_cost_impact_5000.pdf in the public Downloads folder.
                            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ((prefix != null) ? prefix : "") + "cost_impact_" + System.currentTimeMillis() / 1000 + ".pdf");
                        }
                    });
                }
            }
        }));
    }

    public boolean shouldRequestPdf() {
        return false;
    }

    public void onRulesReceived(OrderRulesType type, JSONObject argsJson) {
        // do nothing
    }

    public String getOrderDescription() {
        return null;
    }

    public void addPendingId(String id) {
        // Null or empty ids are ignored, so they never become the last request and never reach the
        // concurrent set, which does not accept null.
        if (StringUtils.isNotEmpty(id)) {
            m_pendingIds.add(id);
            m_lastRequestId = id;
        }
    }

    /** The order request sent last while it is pending (its id not yet dropped by an unsubscribe), or null. */
    public String getPendingRequest() {
        // The volatile field is read once, so the membership check and the returned value refer to
        // the same id.
        String id = m_lastRequestId;
        return id != null && m_pendingIds.contains(id) ? id : null;
    }

    /** The id of the order request sent last: its results name it as their subscription id. */
    public String getSubscriptionId() {
        return m_lastRequestId;
    }

    /**
     * Reloads on the UI thread unless the hourglass is currently shown.
     */
    public void reloadUnlessBusy() {
        // Posted, so the busy check runs when the task runs and not when it is queued; a submit
        // hourglass shown in between still blocks the reload.
        StartupManager.instance().post(new Runnable() {
            @Override
            public void run() {
                if (currentState() != m_hourglass) {
                    reloadOrder();
                }
            }
        });
    }

    public abstract void onOrderSubmitted(Long id, Long serverId, String status);

    public void onOrderWarnings(Map warnings, Long id, Long serverId, String status, String errorMessage) {
        // A non-failed result is submitted with its status right away, before the warnings are
        // posted to the UI thread; a failed one waits for showNextWarning to pick the error path.
        if (!OrderStatus.isFailed(errorMessage)) {
            submitOrder(id, serverId, true);
        }
        m_warningHandler.postWarnings(warnings, id, serverId, status, errorMessage);
    }

    public void setPaused(boolean paused) {
        m_paused = paused;
    }

    public boolean isPaused() {
        return m_paused;
    }

    /**
     * Nested logic of state machine operating when submitting warning dialog.
     */
    public class WarningDialogLogic extends ActionHelper.DialogState {

        /**
         * Keyed by dialog key; as a HashMap, it shows warnings in an unspecified order, not in the
         * order they arrived.
         */
        public final Map<String, OrderSubmitResult.Warning> m_warnings = new HashMap<>();
        /**
         * Caches the parameter load per warning key, so recreating or reopening a dialog does not
         * load its parameters again.
         */
        public final Map<String, ConfirmationParamsCallback> m_warningDialogs = new HashMap<>();

        public Long m_id;
        public Long m_serverId;
        public String m_status;
        public String m_errorMessage;

        public boolean m_warningPending;

        @Override
        public boolean shouldShowDialog() {
            // The pending flag is set by showNextWarning and cleared once the dialog is shown, so
            // each warning triggers one dialog.
            return m_warningPending;
        }

        @Override
        public void onDialogShown(Activity activity) {
            m_warningPending = false;
            super.onDialogShown(activity);
        }

        @Override
        public Dialog createDialog(Activity activity) {
            Dialog dialog = null;
            // With no warnings left this returns null; showNextWarning only asks for a dialog when
            // the map is non-empty.
            if (!m_warnings.isEmpty()) {
                String dialogKey = m_warnings.keySet().iterator().next();
                OrderSubmitResult.Warning warning = m_warnings.get(dialogKey);
                String message = warning.text();

                if (Logger.isDebug()) {
                    Logger.debug(CodecUtils.join("  Warning[", dialogKey, "]: ", message));
                }

                ConfirmationParamsCallback confirmationParamsCallback = null;
                // The parameter load starts only the first time this key's dialog is built; later
                // builds reuse the cached callback and its current result.
                if (warning.needsParams()) {
                    confirmationParamsCallback = m_warningDialogs.get(dialogKey);
                    if (confirmationParamsCallback == null) {
                        confirmationParamsCallback = new ConfirmationParamsCallback(new Runnable() {
                            @Override
                            public void run() {
                                onParamsResponse();
                            }
                        });
                        m_warningDialogs.put(dialogKey, confirmationParamsCallback);
                        CoreHolder.instance().loadMessage(activity, warning.serviceId(), null, null, warning.serviceParams(), confirmationParamsCallback);
                    }
                }

                // Uses dialog id 16, the same value dialogId returns, so the base state machine
                // matches this dialog to this state.
                dialog = new OrderDialog(activity,
                        DialogBuilderFactory.create()
                                .withDialogId(16)
                                .withKey(dialogKey)
                                .withCancelable(true)
                                .withReopened(isReopened())
                                .withLayout(LayoutIds2.order_warning_dialog)
                                .withOptions(Collections.EMPTY_LIST)
                                .withDelay(0)
                                .withWaitForParams(warning.needsParams()));

                ((OrderDialog) dialog).setWarningText(BaseUIUtil.formatMessage(message));
                dialog.setTitle(ResourceStrings.getString(StringIds2.warning_title));
                ((OrderDialog) dialog).addButton(OrderDialog.BUTTON_OK, null, null, action -> onWarningAction(dialogKey, action));

                // The dialog gets the callback's current state; when the load finishes later,
                // onParamsResponse pushes the result into the dialog on screen.
                if (warning.needsParams()) {
                    if (confirmationParamsCallback.failed())
                        ((OrderDialog) dialog).onParamsFailed();
                    else
                        ((OrderDialog) dialog).onParamsLoaded(confirmationParamsCallback.response());
                }
            }
            return dialog;
        }

        @Override
        public int dialogId() {
            return 16;
        }

        /**
         * Creates warning dialog logic after message with details were received.
         */
        public final void applyWarnings(String errorMessage, Long id, Long serverId, String status, Map<String, OrderSubmitResult.Warning> warnings) {
            // Must run on the UI thread, as postWarnings ensures; it replaces the previous
            // warnings and their parameter cache as a whole.
            m_errorMessage = errorMessage;
            m_id = id;
            m_serverId = serverId;
            m_status = status;

            // copy warnings
            m_warnings.clear();
            m_warnings.putAll(warnings);
            m_warningDialogs.clear();

            // The hourglass is hidden and state restored before the first warning, so an empty map
            // goes straight to the end of the sequence.
            setHourglassVisible(false);
            restoreState();

            showNextWarning();
        }

        /**
         * Loads and displays the warnings one by one.
         */
        public final void onWarningAction(String dialogKey, String action) {
            // Dropping the key from both maps means a parameter reply that arrives late for this
            // warning finds no callback and is ignored.
            m_warnings.remove(dialogKey);
            m_warningDialogs.remove(dialogKey);
            setHourglassVisible(false);
            showNextWarning();
        }

        /**
         * Displays warning dialog if required or commits order.
         */
        public final void showNextWarning() {
            if (m_warnings.isEmpty()) {
                // All warnings are handled: a failed error with no status ends in showOrderError,
                // anything else confirms the order.
                if (OrderStatus.isFailed(m_errorMessage) && StringUtils.isEmpty(m_status)) {
                    showOrderError();
                } else {
                    onOrderSubmitted(m_id, m_serverId, m_status);
                }
            } else {
                // Marks a dialog as due and lets updateState build it through createDialog.
                m_warningPending = true;
                updateState();
            }
        }

        public void onParamsResponse() {
            Dialog dialog = dialog();
            // With no dialog on screen the result only stays in the cache; createDialog applies it
            // when the dialog is next built.
            if (dialog == null) {
                return;
            }
            OrderDialog orderDialog = (OrderDialog) dialog;
            // The lookup uses the shown dialog's key, so a reply for another warning does not
            // change this dialog.
            ConfirmationParamsCallback callback = m_warningDialogs.get(orderDialog.key());
            if (callback != null) {
                if (callback.failed()) {
                    orderDialog.onParamsFailed();
                } else {
                    orderDialog.onParamsLoaded(callback.response());
                }
            }
        }

        /**
         * Runs warnings dialog from ui thread.
         */
        public final void postWarnings(final Map<String, OrderSubmitResult.Warning> warnings, final Long id, final Long serverId, final String status, final String errorMessage) {
            StartupManager.instance().post(new Runnable() {
                @Override
                public void run() {
                    applyWarnings(errorMessage, id, serverId, status, warnings);
                }
            });
        }
    }

    /**
     * Nested logic of state machine operating when loading cqe message.
     */
    public class CqeDialogLogic extends ActionHelper.ReloadFlag {
        /**
         * Kept on the state, not only on the dialog, so a dialog created later through
         * createMessageDialog still shows the failure or the loaded text.
         */
        public boolean cqeCancelled;
        public OrderSubmitError cqeParams;
        public ServiceResponse cqeMessage;

        public void showCqe(String title, OrderSubmitError cqeParams) {
            this.cqeParams = cqeParams;
            // cqeParams is stored first because createMessageDialog reads it when the dialog is
            // built.
            showMessage(title);
        }

        public void setCqeMessage(ServiceResponse cqeMessage) {
            this.cqeMessage = cqeMessage;
            Dialog dialog = dialog();
            // The cast relies on this state's dialogs coming from createMessageDialog; with no
            // dialog on screen the message only waits for the next build.
            if (dialog != null) {
                OrderLoadingDialog orderLoadingDialog = (OrderLoadingDialog) dialog;
                orderLoadingDialog.setCqeMessage(cqeMessage);
            }
        }

        public void markCqeFailed() {
            this.cqeCancelled = true;
            Dialog dialog = dialog();
            if (dialog != null) {
                OrderLoadingDialog orderLoadingDialog = (OrderLoadingDialog) dialog;
                orderLoadingDialog.showCqeFailure();
            }
        }

        @Override
        public Dialog createMessageDialog(Activity activity, String msg, Runnable callback) {
            OrderLoadingDialog dialog = OrderLoadingDialog.create(activity, msg, cqeMessage, callback, cqeParams);
            if (cqeCancelled)
                dialog.showCqeFailure();

            return dialog;
        }

        @Override
        public void showMessageWithAction(String msg, Runnable callback) {
            // Each message shown through here starts with no loaded text and no failure, so the
            // previous request's result does not carry over.
            cqeMessage = null;
            cqeCancelled = false;
            super.showMessageWithAction(msg, callback);
        }
    }

    /**
     * Nested logic of state machine operating when loading order message.
     */
    public class MessageDialogLogic extends ActionHelper.DialogState {
        public OrderMessageRequest dialogFactory;
        public boolean messageShown;

        @Override
        public boolean shouldShowDialog() {
            return messageShown;
        }

        @Override
        public void onDialogShown(Activity activity) {
            messageShown = false;
            super.onDialogShown(activity);
        }

        @Override
        public Dialog createDialog(Activity activity) {
            // dialogFactory is set by postMessage before messageShown is raised, so it is in place
            // whenever the state asks for a dialog.
            return dialogFactory.createDialog(OrderSubscription.this, activity, m_requestHelper, isReopened());
        }

        @Override
        public int dialogId() {
            // Matches the id that OrderMessageRequest passes to buildDialog.
            return 13;
        }

        /**
         * Sets the message on UI thread.
         */
        public final void postMessage(final OrderRecord msg) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (Logger.isDebug()) {
                        Logger.debug(CodecUtils.join("  msgId=", msg.messageId(), ", text: ", msg.text()));
                    }

                    CapabilitySet options = msg.options();

                    if (Logger.isDebug()) {
                        Logger.debug(CodecUtils.concat("   options: ", options));
                    }

                    // The hourglass is hidden and state restored before the flag is raised, so the
                    // update that follows shows the message dialog.
                    setHourglassVisible(false);

                    dialogFactory = new OrderMessageRequest(msg);
                    restoreState();
                    messageShown = true;
                    updateState();
                }
            };
            StartupManager.instance().post(runnable);
        }
    }

    public static class OrderMessageRequest extends OrderMessageDialogBuilder {
        public final Long orderId;
        public OrderSubmitCallback requestHelper;
        public OrderSubscription ownerOrder;

        public OrderMessageRequest(OrderRecord msg) {
            super(msg.options().mask(),
                    null,
                    msg.messageId(),
                    msg.text(),
                    msg.title(),
                    msg.defaultChoice(),
                    msg.severity(),
                    msg.confirmLabel(),
                    msg.cancelLabel(),
                    msg.helpLink(),
                    true,
                    msg.inputRequired(),
                    msg.inputPrompt(),
                    msg.inputValue());

            // The order id goes with each reply, linking the answer to its order.
            this.orderId = msg.orderId();
        }

        @Override
        public OrderDialog.ActionCallback actionCallback(final OrderDialog dialog) {
            // Any action text the user picks in the dialog is sent back as a reply to the order
            // message.
            return text -> sendCqe(dialog, text);
        }

        private void sendCqe(OrderDialog dialog, String text) {
            // ownerOrder is only set once createDialog has run; before that, an action sends
            // nothing.
            if (ownerOrder != null) {
                ownerOrder.stopHourglass();
                // The reply copies the message type and order id and adds the chosen text and any
                // input the user entered in the dialog.
                final OrderRecord msg = new OrderRecord(messageType(), orderId, text, collectInput(dialog));
                final String id = ControlRegistry.getInstance().sendOrderMessage(msg, requestHelper);
                // The returned id becomes the last pending request, so getPendingRequest reports
                // it and an unsubscribe sweeps it.
                ownerOrder.addPendingId(id);
            }
        }

        public Dialog createDialog(OrderSubscription ownerOrder, Activity activity, OrderSubmitCallback requestHelper, boolean reopened) {
            this.ownerOrder = ownerOrder;
            this.requestHelper = requestHelper;
            return buildDialog(activity, 13, reopened);
        }
    }
}
