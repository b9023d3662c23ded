/*
 * Runs the server side of an order ticket: it requests order rules, order previews, algo
 * configurations and cost-report saves, and puts the results into an OrderLiveData holder and the
 * subscription's guard states. A rules request goes through doRequestRules, and its response is
 * posted as a RulesResponseTask. That task merges the response into the stored rules only if the
 * side and conidex still match the ticket. Previews run through PreviewState, which skips a new
 * request while its requestId is set, and which stores valid results and their JSON as the cost
 * report. sendCostReportOrFinish first tries to save that cost report over HTTP, waiting at most a
 * timer-bounded time, then sends the order whatever the save outcome. Hooks such as onRulesApplied
 * and onRecurringStarted are empty here, for subclasses to fill.
 */
package atws.shared.activity.orders;

import common.ILogger;
import common.StringUtils;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import http.HttpExecutor;
import http.HttpTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.StartupManager;
import atws.shared.orders.OrderStatus;
import atws.shared.util.BaseUIUtil;

import columns.ActionBarConfig;
import columns.ColumnIds;

import control.EventContractData;
import control.OrderSide;
import control.Record;
import control.ControlRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;


import orders.AlgoConfigResponse;
import orders.AlgoConfigService;
import orders.MuniCompliance;
import orders.Order;
import orders.OrderCancelRequest;
import orders.OrderRequest;
import orders.OrderRules;
import orders.OrderRulesCallback;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusInfo;
import orders.OrderSubmitError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oca.OrderManager;

import preview.CostReportStats;
import preview.OrderPreviewResult;
import preview.PreviewCallback;
import preview.PreviewCallbackWrapper;

import requests.RequestIds;

import app.ids.StringIds2;

import utils.BaseUrlBuilder;
import utils.Logger;
import utils.ResultCallback;
import utils.SimulationFlag;
import utils.TaggedLogger;

/**
 * No member is abstract; subclasses extend it by overriding the empty hook methods and
 * isRulesRequestAllowed.
 */
public abstract class OrderEntryManager {
    /**
     * Column set used by the constructor for event contracts; every other security type gets a
     * default ActionBarConfig.
     */
    public static final ActionBarConfig DEFAULT_CONFIG = new ActionBarConfig(ColumnIds.PRIMARY, ColumnIds.SECONDARY, ColumnIds.EXTENDED, ColumnIds.DETAILS);
    public static final SimulationFlag DEBUG_EU_COSTS = new SimulationFlag.AccountSimulation("Debug EU Costs report");
    public static final ILogger LOG = new TaggedLogger("BaseOrderSubscriptionLogic.");
    public final OrderEntryBuilder builder;
    /**
     * Set only by the first startRecurring call. While it is null the ticket has no order yet, and
     * onRulesFailed then shows an error with retry for non-secondary failures.
     */
    public Long orderId;
    public OrderActivityCallbacks callbacks;
    /**
     * Selected event-contract side. doRequestRules and RulesResponseTask use it to pick the
     * conidex. Change it through setEventSide so that onEventChanged fires.
     */
    public EventContractData.Side side;
    // UI States for Initial Rules and Secondary Rules
    public final ActionHelper.LoadingGuard initialRulesGuard;
    public final ActionHelper.LoadingGuard secondaryRulesGuard;
    public EditorState editorState;
    public PreviewState previewState;
    /**
     * Null until startRecurring runs; getOrderInfo, doRequestRules and the activity lifecycle
     * methods all check for null before using it.
     */
    public RecurringOrderTimer recurringTimer;
    public final OrderLiveData liveDataHolder;
    /**
     * Current side code. RulesResponseTask compares the side a response was requested for against
     * it and drops responses for a side that has since changed.
     */
    public char orderSide;
    /**
     * Id of the rules request in flight. It is replaced on each send and nulled when a response
     * arrives, when the request fails, or by cancelRequests.
     */
    public String rulesRequestId;
    public ActionBarConfig config;
    public final OrderSubscription subscription;
    public final AlgoLoader algoLoader;
    /**
     * Sent to the dispatcher together with rulesRequestId before each rules request and in
     * cancelRequests; cancelRequests also nulls it.
     */
    public String previewRequestId;
    /**
     * Counts preview and save outcomes; sendCostReport attaches its reportCode to the outgoing
     * order.
     */
    public final CostReportStats costReportStats = new CostReportStats();
    /**
     * JSON of the last stored preview, written by PreviewState. A non-null value makes
     * sendCostReportOrFinish save the report before sending the order.
     */
    public JSONObject costReport;
    /**
     * Non-null only while a cost-report save is awaited; cancelCostReportTimer stops it and nulls
     * it.
     */
    public Timer costReportTimer;
    /**
     * Receives algo list and algo details.
     */
    public final AlgoConfigService.Listener algoListener = new AlgoConfigService.Listener() {
        // Algos match by name alone, so a detail response with the same name as a listed algo
        // updates that entry.
        private boolean isSameAlgo(AlgoConfigResponse.Algo first, AlgoConfigResponse.Algo second) {
            return StringUtils.equals(first.getAlgoName(), second.getAlgoName());
        }

        @Override
        public void onAlgoDetails(AlgoConfigResponse.Algo algo) {
            LOG.debug("onIbAlgoDetails:" + algo);
            // Each listener callback passes algoLoader to showGuard before handling its result, so
            // the loading state is reported on success and on failure alike.
            subscription.showGuard(algoLoader);

            // find the same algo in the current algo list and give it the received parameters
            List currentAlgos = BaseUIUtil.filterListWith(new ArrayList<>(algoConfigs),
                    other -> isSameAlgo(algo, (AlgoConfigResponse.Algo) other));

            if (!Logger.isNullOrEmpty(currentAlgos)) {
                ((AlgoConfigResponse.Algo) currentAlgos.get(0)).replaceParameters(algo.getParameters());
            }
            // onSubscribed fires even when no matching algo was found.
            OrderEntryManager.this.onSubscribed();
        }

        @Override
        public void onAlgoList(Collection algos) {
            subscription.showGuard(algoLoader);
            // Replaces the whole list rather than merging into it, so an empty collection leaves
            // no algos.
            algoConfigs.clear();
            algoConfigs.addAll(algos);

            OrderEntryManager.this.onListRefresh();
            ILogger logger = LOG;
            if (logger.isDebugEnabled()) {
                logger.debug("requestAlgoConfigList:");
                for (AlgoConfigResponse.Algo algo : (Collection<AlgoConfigResponse.Algo>) algos) {
                    LOG.debug(algo.toString());
                }
            }
        }

        @Override
        public void onFailed(String text) {
            subscription.showGuard(algoLoader);
            LOG.error("requestAlgoConfigList failed:" + text);
        }
    };
    /**
     * A copy-on-write list, so listener callbacks can replace its contents while other code
     * iterates over it.
     */
    public final Collection algoConfigs = new CopyOnWriteArrayList<>();

    /**
     * subscription is assigned before the guards and states are built. Each of them is an inner
     * instance of the subscription (subscription.new or subscription.super), and a null outer
     * instance would throw a NullPointerException.
     */
    public OrderEntryManager(OrderEntryBuilder builder) {
        this.builder = builder;
        this.liveDataHolder = new OrderLiveData();
        subscription = builder.getSubscription();
        Character side = builder.getSide();
        // Falls back to OrderSide.DEFAULT when the builder gives no side.
        orderSide = side != null ? side : OrderSide.DEFAULT.code();
        setCallbacks(builder.getProvider());
        config = SecurityType.EVENT_CONTRACT.equals(SecurityType.fromCode(builder.getRecord().getSecType())) ? DEFAULT_CONFIG : new ActionBarConfig();
        initialRulesGuard = subscription.new RulesGuard();
        // The runnable ends the secondary rules guard and refreshes the guard display;
        // RulesLoading decides when it runs.
        secondaryRulesGuard = subscription.new RulesLoading(subscription.isPreviewEnabled(), new Runnable() {
            @Override
            public void run() {
                secondaryRulesGuard.finish();
                subscription.refreshGuard();
            }
        });
        editorState = new EditorState();
        previewState = new PreviewState();
        algoLoader = new AlgoLoader();
    }

    public static ControlRegistry session() {
        return ControlRegistry.getInstance();
    }

    /**
     * Needs rules to have been received already, since the response is read without a null check.
     * The dialog opens only when the muni data carries a message.
     */
    public void checkMuniCompliance() {
        MuniCompliance muni = getRulesResponse().getMuni();
        if (muni != null && muni.getMessage() != null) {
            new MuniErrorDialog().start();
        }
    }

    public char getOrderSide() {
        return orderSide;
    }

    public void setOrderSide(char value) {
        orderSide = value;
    }

    public OrderActivityCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(OrderActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public RecurringOrderTimer getRecurringTimer() {
        return recurringTimer;
    }

    /**
     * Safe to call repeatedly: after the first call costReportTimer is null and later calls do
     * nothing.
     */
    public final void cancelCostReportTimer() {
        Timer timer = costReportTimer;
        if (timer != null) {
            timer.cancel();
            costReportTimer = null;
        }
    }

    /**
     * Requests rules unless a recurring timer exists and rules requests are allowed. With the base
     * isRulesRequestAllowed, which returns false, every call reaches requestRulesDefault.
     */
    public void requestRulesIfNeeded(Record record, char state, OrderRulesType requestType) {
        if (recurringTimer == null || !isRulesRequestAllowed()) {
            requestRulesDefault(record, state, requestType);
        }
    }

    /**
     * Posts refreshRules for INITIAL. That shows the initial rules guard when rules or an order
     * status exist; no rules request is sent from here.
     */
    public void requestInitialRules() {
        postRequestRules(OrderRulesType.INITIAL);
    }

    public void requestRules(Record record, char sideCode, OrderRulesType requestType, JSONObject secondaryOrderRequest, ActionBarConfig config) {
        doRequestRules(record, sideCode, requestType, secondaryOrderRequest, config, false);
    }

    /**
     * Does nothing when StartupManager has no instance. Otherwise refreshRules runs through
     * StartupManager.post rather than inside the caller.
     */
    public void postRequestRules(final OrderRulesType requestType) {
        StartupManager startupManager = StartupManager.instance();
        if (startupManager != null)
            startupManager.post(new Runnable() {
                @Override
                public void run() {
                    refreshRules(requestType);
                }
            });
    }

    /**
     * Builds and sends one rules request. The response is handed to dispatchRulesResponse along
     * with the conidex, side and record it was requested for, so that stale results can be
     * recognized later. refreshOnly=true skips starting a loading guard.
     */
    public void doRequestRules(final Record record, final char sideCode, final OrderRulesType requestType, JSONObject secondaryOrderRequest, ActionBarConfig config, final boolean refreshOnly) {
        // A null type is logged and ignored, so no guard starts and nothing is sent.
        if (requestType == null) {
            LOG.error("Order rules request type is null! Cannot request order rules.");
            return;
        }

        String conidEx = record.getConidEx();
        // forecast event contracts request rules for the conidex of the selected side
        if (OrderUtils.isEventContract(record) && side != null) {
            String fop = OrderUtils.getConidEx(record, side);
            if (StringUtils.isNotEmpty(fop) && !StringUtils.equals(fop, conidEx)) {
                LOG.info(String.format("Forecast event contract subscribeOrderRules \"%s\"->Conidex \"%s\"", side, conidEx), true);
                conidEx = fop;
            }
        }

        final String fConidEx = conidEx;
        if (!refreshOnly)
            this.setRulesRequestFor(requestType);
        // Passes the previous rules and preview ids to the dispatcher, the same call
        // cancelRequests uses to drop outstanding requests, before a new id replaces
        // rulesRequestId.
        session().sendDispatcherText(rulesRequestId);
        session().sendDispatcherText(previewRequestId);

        RecurringOrderTimer timer = recurringTimer;
        OrderStatusInfo status;
        status = timer != null ? timer.getStatus() : null;

        // When requests are not allowed, which is always the case with the base method, no status
        // and no order id go out. hasStatusAndEditable is then false, statusId is null and id is
        // null, so the request is for a new order.
        final boolean allowed = isRulesRequestAllowed();
        // Modify mode needs an existing, editable status. A read-only order yields false here, and
        // its order type is not sent.
        boolean hasStatusAndEditable = allowed && status != null && status.hasStatus() && !status.isReadOnly();
        String statusId = allowed && status != null && hasStatusAndEditable ? status.getOrderType() : null;
        Long id = allowed ? getOrderId() : null;
        LOG.info(String.format("Requesting rules for conidEx=%s, ordid=%s, hasStatusAndEditable=%s, orderType=%s",
                conidEx, id, hasStatusAndEditable, statusId), true);

        // closePosition defaults to false when the builder has no value; createOrderRequest reads
        // the same flag to add CLS.
        OrderCancelRequest request = new OrderCancelRequest(conidEx,
                sideCode,
                createOrderRequest(requestType, secondaryOrderRequest, hasStatusAndEditable),
                config,
                Logger.toBoolean(builder.getClosePosition(), false),
                id,
                statusId,
                null);

        // The id returned here is also added as pending. A failure clears it, runs the
        // onRulesRequestFailed hook, then reports the message through onRulesFailed.
        rulesRequestId = session().sendOrderTypeRequest(request, new OrderRulesCallback() {

            @Override
            public void onResponse(OrderRulesResponse response) {
                dispatchRulesResponse(response, requestType, fConidEx, sideCode, record);
            }

            @Override
            public void onFailed(String errorRequest) {
                rulesRequestId = null;
                LOG.warning("RequestRules FAIL. conidEx=" + fConidEx + "; Reason: " + errorRequest);
                onRulesRequestFailed();
                onRulesFailed(requestType, errorRequest);
            }
        });
        subscription.addPendingId(rulesRequestId);
    }

    public void clearPreview() {
        // An empty ImpactResponse stands for no preview when it is applied to the callbacks.
        getCallbacks().applyOrderChange(new OrderPreviewResult.ImpactResponse());
    }

    public void requestRulesDefault(Record record, char charValue, OrderRulesType initial) {
        requestRules(record, charValue, initial, null, config);
    }

    /**
     * flag is passed as refreshOnly, so true sends the request without starting a rules guard.
     */
    public void requestRulesWithFlag(Record record, char charValue, OrderRulesType initial, boolean flag) {
        doRequestRules(record, charValue, initial, null, config, flag);
    }

    public CostReportStats getCostReportStats() {
        return costReportStats;
    }

    /**
     * Accepts only secondary rule types with a non-null preset JSON; anything else is logged with
     * a stack trace and dropped. Secondary requests pass a null ActionBarConfig.
     */
    public void requestSecondaryRules(OrderRulesType orderRulesType, JSONObject secondary) {
        if (!OrderRulesType.secondary(orderRulesType)) {
            LOG.errorWithTrace("OrderSubscription invalid non secondary request type! " + orderRulesType, new Exception());
            return;
        }
        if (secondary == null) {
            LOG.errorWithTrace("OrderSubscription null secondary presets JSON! ", new Exception());
            return;
        }
        requestRules(getRecord(), getOrderSide(), orderRulesType, secondary, null);
    }

    /**
     * Puts a flags array under "FG" in the given JSON. Flags are added in a fixed order: JPS
     * always, then MOD, CLS, SCN, SBR, BR and OCA as their conditions hold. For example, a
     * secondary request with close-position on brokerage rules gives
     * ["JPS","CLS","SCN","SBR","BR"].
     */
    public final JSONObject createOrderRequest(OrderRulesType orderRulesType, JSONObject placeholder, boolean hasStatusAndEditable) {
        try {
            if (placeholder == null) {
                // A null placeholder gets a fresh object; a non-null one is changed in place, and
                // any existing "FG" is overwritten.
                placeholder = new JSONObject();
            }
            // flags selecting which parts of the rules are requested
            JSONArray flags = new JSONArray();
            flags.put("JPS");
            if (hasStatusAndEditable) {
                flags.put("MOD");
            }

            if (Logger.toBoolean(builder.getClosePosition(), false)) {
                flags.put("CLS");
            }
            if (OrderRulesType.secondary(orderRulesType)) {
                flags.put("SCN");
                flags.put("SBR");
                OrderRulesResponse rules = getRulesResponse();
                // BR depends on the rules already stored, so it is only added when a previous
                // response marked the rules as brokerage.
                if (rules != null && rules.getOrderRules() != null && rules.getOrderRules().isBrokerage()) {
                    flags.put("BR");
                }
            }
            if (Logger.toBoolean(builder.getOca(), false)) {
                flags.put("OCA");
            }
            placeholder.put("FG", flags);
            return placeholder;
        } catch (JSONException ex) {
            LOG.errorWithTrace(ex.getMessage(), ex);
            // On a JSON error the request is built with a null order body.
            return null;
        }
    }

    public OrderLiveData getLiveData() {
        return liveDataHolder;
    }

    public EventContractData.Side getEventSide() {
        return side;
    }

    /**
     * Base policy: rules requests never carry the order id or status. Subclasses override it to
     * enable modify requests.
     */
    public boolean isRulesRequestAllowed() {
        return false;
    }

    /**
     * Fires onEventChanged only on an actual change. Equality is by objectEquals, so setting the
     * same side twice notifies once.
     */
    public void setEventSide(EventContractData.Side side) {
        if (!StringUtils.objectEquals(this.side, side)) {
            this.side = side;
            OrderEntryManager.this.onEventChanged();
        }
    }

    /**
     * Final step of every submit path: it stops any save timer, attaches the stats code and
     * cost-report data, then sends the order and registers its id as pending.
     */
    public final void sendCostReport(OrderRequest request, OrderSubmitCallback callback) {
        cancelCostReportTimer();
        int costReportStats = this.costReportStats.reportCode();
        // The stats code is attached only when it is set; otherwise the request goes out without
        // it.
        if (!StringUtils.isUnset(costReportStats)) {
            request.setCostReportStats(costReportStats);
            LOG.info(" reporting costReportStats:" + this.costReportStats, true);
        }

        JSONObject costReportJson = this.costReport;

        // A payload held by the subscription takes precedence over the preview's cost report.
        if (subscription.getCostReportPayload() != null) {
            costReportJson = subscription.getCostReportPayload();
        }

        if (costReportJson != null) {
            JSONObject data;
            try {
                // Only the "data" sub-object is sent. If it is missing, the exception is logged
                // and null is set as the cost-report JSON.
                data = costReportJson.getJSONObject("data");
            } catch (JSONException e) {
                LOG.logException(e);
                data = null;
            }
            request.setCostReportJson(data);
        }

        String requestId = ControlRegistry.getInstance().sendOrderRequest(request, callback);
        subscription.addPendingId(requestId);
    }

    /**
     * The response is processed by RulesResponseTask through StartupManager.post, not on the
     * callback's thread.
     */
    public void dispatchRulesResponse(OrderRulesResponse response, OrderRulesType requestType, String conidEx, char sideCode, Record record) {
        StartupManager.instance().post(new RulesResponseTask(this, response, requestType, conidEx, sideCode, record));
    }

    /**
     * Without a stored preview or cost report the order is sent at once. Otherwise the report is
     * saved first, and the order is sent after the save succeeds, fails or times out, each routed
     * back to the main thread.
     */
    public void sendCostReportOrFinish(final OrderRequest request, final OrderSubmitCallback callback) {
        OrderPreviewResult.ImpactResponse previewResult = (OrderPreviewResult.ImpactResponse) liveDataHolder.getEventData().getValue();
        if (previewResult == null || costReport == null) {
            sendCostReport(request, callback);
            return;
        }

        cancelCostReportTimer();
        // Success counts onSaveSucceeded and failure counts onSaveFailed; both then call
        // sendCostReport, which also cancels the timeout timer.
        ICostReportCallback costReportCallback = new CostReportCallback(new ResultCallback() {
            @Override
            public void done(Object serverRes) {
                onSaved((String) serverRes);
            }

            private void sendAfterSave(OrderRequest request, OrderSubmitCallback callback) {
                costReportStats.onSaveSucceeded();
                sendCostReport(request, callback);
            }

            public void onSaved(final String res) {
                BaseUIUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        sendAfterSave(request, callback);
                    }
                });
            }

            private void sendAfterFailure(OrderRequest request, OrderSubmitCallback callback) {
                costReportStats.onSaveFailed();
                sendCostReport(request, callback);
            }

            @Override
            public void fail(String errorMessage) {
                BaseUIUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        sendAfterFailure(request, callback);
                    }
                });

            }
        });
        costReportTimer = new Timer();
        // The preview's timeout in seconds, capped at 10, with 2 passed to toInt as the default.
        // Examples: 5 gives 5000 ms, 30 gives 10000 ms.
        final int timeout = Math.min(Logger.toInt(previewResult.getTimeout(), 2), 10) * 1000;
        // The timer thread hands over to the main thread. There the timeout is counted, the timer
        // cancelled, and an error raised on the cost-report callback, whose failure path sends the
        // order anyway.
        costReportTimer.schedule(new TimerTask() {
            private void onTimeout(ICostReportCallback callback, int timeout) {
                costReportStats.onSaveTimeout();
                cancelCostReportTimer();
                callback.onError(String.format("Cost report timeout(%s ms)", timeout));
            }

            @Override
            public void run() {
                BaseUIUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimeout(costReportCallback, timeout);
                    }
                });
            }

        }, timeout);

        // Starts the save. When the server returns the save URLs, CostReportCallback.onResult
        // issues the HTTP request that finally completes or fails the ResultCallback.
        OrderUtils.requestCostReport(getRecord().getSecType(), costReport, ICostReportCallback.CostReportType.SAVE, costReportCallback);
    }

    public void onRulesFailed(OrderRulesType requestType, String message) {
        // Only a failed initial or non-secondary request for a ticket without an order offers a
        // retry; other failures just show the message.
        if (!OrderRulesType.secondary(requestType) && orderId == null) {
            subscription.showErrorWithRetry(message);
        } else {
            subscription.showMessage(message);
        }
    }

    public Record getSecondaryRecord() {
        return builder.getSecondaryRecord();
    }

    /**
     * Any warnings are handed to the CQE flow and the preview is cleared instead of shown; a
     * preview without warnings is applied directly.
     */
    public void onPreviewResult(OrderPreviewResult.ImpactResponse response) {
        List warnings = response.getWarnings();
        if (!warnings.isEmpty()) {
            subscription.requestCqeForMessagesWithFallback(warnings, response.getErrorPayload(), false);
            clearPreview();
        } else {
            getCallbacks().applyOrderChange(response);
        }
    }

    /**
     * Sends both current ids to the dispatcher and forgets them, then cancels any preview in
     * flight.
     */
    public void cancelRequests() {
        ControlRegistry session = session();
        session.sendDispatcherText(rulesRequestId);
        session.sendDispatcherText(previewRequestId);
        rulesRequestId = null;
        previewRequestId = null;
        previewState.cancel();
    }

    public Collection getAlgoConfigs() {
        return algoConfigs;
    }

    /**
     * True only while the subscription's current state is this manager's editorState instance.
     */
    public boolean isEditorStateActive() {
        return subscription.getCurrentState() == editorState;
    }

    /**
     * Only the first call takes effect; later calls keep the existing timer and order id. The
     * timer starts only when the subscription enables recurring updates.
     */
    public void startRecurring(final Long orderId, boolean forceNow) {
        if (recurringTimer == null) {
            this.orderId = orderId;
            recurringTimer = new RecurringOrderTimer(builder.getSubscription(), this.orderId, this::onRecurringTimerEvent);
            // Each subscription update resumes the timer with the current callbacks, through
            // onRecurringTick.
            subscription.setOnUpdate(new Runnable() {
                @Override
                public void run() {
                    onRecurringTick();
                }
            });
            onRecurringStarted();
            if (subscription.isRecurringEnabled()) {
                // The non-short-circuit | evaluates both sides; true is passed when the order
                // already has a status or the caller forces it.
                recurringTimer.start(recurringTimer.getStatus().hasStatus() | forceNow);
            }
        }
    }

    /**
     * Hook methods from here to onEventChanged are empty in this class; they are called from the
     * request, response, algo and side-change paths shown above.
     */
    public void onOrderEdited(Long oldOrderId, Long newOrderId, boolean newEditor) {
    }

    public void onRecurringStarted() {
    }

    public void onRecurringTimerEvent(RecurringOrderTimer.TimerEvent evt) {
    }

    public void onListRefresh() {
    }

    public void onSubscribed() {
    }

    public void onRulesRefreshed(OrderRulesResponse response, char sideCode) {
    }

    public void onRulesRequestFailed() {
    }

    public void onRulesApplied(OrderRulesResponse response) {
    }

    public void onEventChanged() {
    }

    public Long getOrderId() {
        return orderId;
    }

    public Double getBuilderPrice() {
        return builder.getPrice();
    }

    /**
     * Reads the builder's close-position flag, defaulting to false, the same value
     * createOrderRequest uses for CLS.
     */
    public boolean isAccountSelected() {
        return Logger.toBoolean(builder.getClosePosition(), false);
    }

    public boolean isBuilderFlagD() {
        return Logger.toBoolean(builder.getFlagD(), false);
    }

    /**
     * True only for a successful response to an initial-type request; RulesResponseTask uses it to
     * start the algo list load.
     */
    public boolean isInitialSuccess(OrderRulesResponse response, OrderRulesType requestType) {
        return response.isSuccess() && OrderRulesType.initial(requestType);
    }

    public String getBuilderSymbol() {
        return builder.getSymbol();
    }

    // rules
    public void resetRules() {
        // Starts the initial rules guard without sending a request.
        setRulesRequestFor(OrderRulesType.INITIAL);
    }

    public void setRulesRequestFor(OrderRulesType requestType) {
        // Every non-secondary type, including INITIAL and the change types, starts the initial
        // guard; only secondary types start secondaryRulesGuard.
        if (!OrderRulesType.secondary(requestType)) {
            initialRulesGuard.start();
        } else {
            secondaryRulesGuard.start();
        }
    }

    public final void refreshRules(OrderRulesType requestType) {
        OrderStatusInfo status = getOrderInfo();
        // Nothing happens until rules are stored or a recurring order status exists. The guard
        // matching the request type is shown, then the display refreshed.
        if (getRulesResponse() != null || status != null && status.hasStatus()) {
            if (!OrderRulesType.secondary(requestType)) {
                subscription.showGuard(initialRulesGuard);
            } else {
                subscription.showGuard(secondaryRulesGuard);
            }
            subscription.refreshGuard();
        }
    }

    // LIVE DATA AND VALIDATION
    /** A preview request is about to be sent. */
    public void onPreviewStart() {
    }

    /** The ticket's field editor closed. */
    public void onEditorClosed() {
    }

    /**
     * Null until a preview is stored, or after resetLiveData.
     */
    public OrderPreviewResult.ImpactResponse getPreviewResult() {
        return (OrderPreviewResult.ImpactResponse) liveDataHolder.getEventData().getValue();
    }

    /** The warnings of the current preview (none without a preview). */
    public Collection getWarnings() {
        OrderPreviewResult.ImpactResponse preview = getPreviewResult();
        return preview != null ? preview.getWarnings() : Collections.emptyList();
    }

    public OrderRulesResponse getRulesResponse() {
        return (OrderRulesResponse) liveDataHolder.getRulesData().getValue();
    }

    public OrderStatusInfo getOrderInfo() {
        RecurringOrderTimer timer = getRecurringTimer();
        return timer != null ? timer.getStatus() : null;
    }

    /**
     * Pause and resume forward to the recurring timer only when one exists; resume passes the
     * manager's callbacks.
     */
    public void onActivityPaused(Activity activity) {
        if (getRecurringTimer() != null) {
            getRecurringTimer().pause();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (getRecurringTimer() != null) {
            getRecurringTimer().resume(callbacks);
        }
    }

    /**
     * Resumes the timer with the manager's own callbacks, not the argument. Stored rules are then
     * re-announced through onRulesRefreshed, tagged ON_RESUME.
     */
    public void onActivityResumedState(ActivityCallbacks callbacks) {
        if (getRecurringTimer() != null) {
            getRecurringTimer().resume(OrderEntryManager.this.callbacks);
        }
        OrderRulesResponse response = (OrderRulesResponse) liveDataHolder.getRulesData().getValue();
        if (response != null) {
            response.setRequestType(OrderRulesType.ON_RESUME);
            onRulesRefreshed(response, orderSide);
        }
    }

    public Record getRecord() {
        return builder.getRecord();
    }

    /**
     * Called after successful initial rules. It records the record's exchange and requests the
     * algo list, which the listener stores in algoConfigs.
     */
    public final void applyRecordToAlgo(Record record) {
        algoLoader.exchange = record.getConidExchange();
        algoLoader.loadAndStore();
    }

    /**
     * Sets every algo lookup field before requesting details; the listener merges the result into
     * the matching listed algo.
     */
    public void applyRecordWithString(Record state, String symbol) {
        algoLoader.exchange = state.getConidExchange();
        algoLoader.symbol = symbol;
        algoLoader.secType = state.getSecType();
        algoLoader.load();
    }

    public void requestPreviewIfNeeded(Order order) {
        // A status is read only for an order that has one.
        Object osOrderDone = order != null && order.hasStatus() ? order.getStatus() : null;
        // Skipped only for an order with an empty id whose status counts as done. A null order or
        // one with an id always starts the preview state.
        if (order != null && !StringUtils.isNotEmpty(order.getId()) && OrderStatus.orderDone(StringUtils.asString(osOrderDone))) {
            LOG.info(String.format("ignored to request Order preview since order status is '%s'", osOrderDone), true);
        } else {
            previewState.start();
        }
    }

    public void scheduleLiveDataReset() {
        // The reset runs later through BaseTwsPlatform.post, not inside the caller.
        BaseTwsPlatform.post(new Runnable() {
            @Override
            public void run() {
                resetLiveData();
            }
        });
    }

    /**
     * Needs recurringTimer to be non-null. startRecurring installs the update runnable only after
     * creating the timer.
     */
    public final void onRecurringTick() {
        recurringTimer.resume(callbacks);
    }

    public final void resetLiveData() {
        liveDataHolder.setEventData(null);
    }

    public String getHint() {
        return callbacks.getHint();
    }

    /**
     * The fields must be set before start(), because onActivated and execute read them. requestId
     * is kept as secondaryId and reaches onOrderEdited as its second id.
     */
    public void setEditorParams(Long orderId, Long requestId, String symbol) {
        editorState.orderId = orderId;
        editorState.symbol = symbol;
        editorState.secondaryId = requestId;
        editorState.start();
    }

    /**
     * Carries a rules response with the type, conidex, side and record it was requested for, so
     * that run can reject it if the ticket has moved on.
     */
    private static class RulesResponseTask implements Runnable {
        private final char side;
        private final OrderEntryManager owner;
        private final String conidEx;
        private final Record record;
        private final OrderRulesResponse response;
        private final OrderRulesType type;

        RulesResponseTask(OrderEntryManager anOwner,
                          OrderRulesResponse response,
                          OrderRulesType t,
                          String ex,
                          char side,
                          Record record) {
            this.owner = anOwner;
            this.response = response;
            this.type = t;
            this.conidEx = ex;
            this.side = side;
            this.record = record;
        }

        @Override
        public void run() {
            // The merge is deferred to the subscription's update runnable, replacing whatever
            // runnable was set before.
            owner.subscription.setOnUpdate(new Runnable() {
                @Override
                public void run() {
                    response.setRequestType(type);
                    owner.rulesRequestId = null;
                    LOG.info("RequestRules OK. conidEx=" + conidEx
                            + "; Response: " + response, true);
                    // A secondary response arriving after its guard closed is dropped;
                    // rulesRequestId has already been cleared by then.
                    if (OrderRulesType.secondary(type) && !owner.secondaryRulesGuard.isActive()) {
                        LOG.warning("Ignoring Secondary Order Rules response as user has closed hourglass state.");
                        return;
                    }
                    OrderRulesResponse currentRulesResponse = (OrderRulesResponse) owner.liveDataHolder.getRulesData().getValue();
                    // Stale check: if the side changed, or the conidex for the current record and
                    // side differs (for example the user switched event side while waiting), the
                    // response is ignored.
                    if (side == owner.orderSide
                            && StringUtils.equals(conidEx, OrderUtils.getConidEx(owner.getRecord(), owner.side))) {
                        if (currentRulesResponse != null) {
                            currentRulesResponse.setRequestType(type);
                        }
                        // Attached types merge into the stored rules without replacing live data
                        // and without calling onRulesApplied.
                        if (OrderRulesType.attached(type)) {
                            OrderRules.mergeAttached(type, currentRulesResponse != null ? currentRulesResponse.getOrderRules() : null, response.getOrderRules());
                        } else if (OrderRulesType.ORDER_TYPE_CHANGE == type && currentRulesResponse != null) {
                            currentRulesResponse.setOrderParams(response.getOrderParams());
                            OrderRules.merge(currentRulesResponse.getOrderRules(), response.getOrderRules());
                            owner.onRulesApplied(response);
                        } else if (OrderRulesType.priceCapChange(type)) {
                            OrderRules.merge(currentRulesResponse != null ? currentRulesResponse.getOrderRules() : null,
                                    response.getOrderRules());
                        } else {
                            Double price = owner.builder.getPrice();
                            if (OrderRulesType.INITIAL_LIMIT.equals(type) && !Logger.isInvalid(price)) {

                                OrderRules.applyLimitPrice(response.getOrderRules(), price, response);
                            }
                            owner.liveDataHolder.setRulesData(response);
                            owner.onRulesApplied(response);
                        }

                        // Reads back whatever is stored now, merged or replaced, for the refresh
                        // hooks.
                        OrderRulesResponse rulesResponse = (OrderRulesResponse) owner.liveDataHolder.getRulesData().getValue();
                        owner.postRequestRules(type);
                        owner.onRulesRefreshed(rulesResponse, owner.orderSide);
                        // Algo loading uses the record captured at request time and runs only
                        // after initial success.
                        if (rulesResponse != null && owner.isInitialSuccess(rulesResponse, type)) {
                            owner.applyRecordToAlgo(record);
                        }
                    }
                }
            });
        }
    }

    /**
     * Editor state.
     */
    public class EditorState extends ActionHelper.BoundState {
        public Long orderId;
        public Long secondaryId;
        public String symbol;

        public EditorState() {
            subscription.super(false);
        }

        public final void applyEdit() {
            onOrderEdited(orderId, secondaryId, true);
        }

        /**
         * Opens the editor for the manager's order id, falling back to the editor's own. Nothing
         * happens without an activity.
         */
        @Override
        public void onActivated() {
            Activity base = subscription.getActivity();
            if (base != null) {
                Long id = getOrderId();
                id = id == null ? orderId : id;
                callbacks.openEditor(base, id, symbol);
                // With a recurring order status the editor's guard is shown; otherwise the initial
                // rules guard restarts.
                if ((getRecurringTimer() != null && getRecurringTimer().getStatus().hasStatus())) {
                    subscription.showGuard(this);
                } else {
                    resetRules();
                }
            }
        }

        /**
         * applyEdit runs later through BaseTwsPlatform.post and passes the stored ids to
         * onOrderEdited.
         */
        @Override
        public void execute() {
            BaseTwsPlatform.post(new Runnable() {
                @Override
                public void run() {
                    applyEdit();
                }
            });
        }

        @Override
        public void cleanup() {

        }
    }

    /**
     * Preview request state.
     */
    public class PreviewState extends ActionHelper.BoundState {
        /**
         * Non-empty while a preview is in flight. It is read and cleared under lock because
         * callbacks arrive from other threads.
         */
        public String requestId;
        public final Object lock = new Object();

        public PreviewState() {
            subscription.super(true);
        }

        @Override
        public void execute() {
            synchronized (lock) {
                // A non-empty requestId means a preview is already in flight. It is cleared by
                // applyPreview, onError, cancel and a failed send.
                if (!StringUtils.isEmpty(requestId)) {
                    LOG.info(String.format("OrderPreview request was ignored since previews [%s] already in progress.",
                            requestId), true);
                    return;
                }
            }

            // A valid preview already in live data is reused and no request is sent.
            OrderPreviewResult.ImpactResponse res = (OrderPreviewResult.ImpactResponse) liveDataHolder.getEventData().getValue();
            if (res != null && res.isValid()) {
                LOG.debug("OrderPreview is not requested because it's already present in subscription. Initializing preview with existing response.");
                getCallbacks().applyOrderChange(res);
                return;
            }

            final OrderRequest orderRequest;
            // Position-aware when child orders exist and the callbacks cannot preview; such
            // requests also get setFlag(true).
            boolean isPositionAware = !OrderManager.getInstance().childOrders().isEmpty()
                    && !getCallbacks().canPreview();
            orderRequest = getCallbacks().createOrderRequest(new OrderRequestOptions(true, true, true, isPositionAware));
            if (isPositionAware) {
                orderRequest.setFlag(true);
            }

            onPreviewStart();
            OrderPreviewResult previewRequest = new OrderPreviewResult();
            orderRequest.fillPreviewRequest(previewRequest);
            // The id is stored before sending, so an execute that runs during the send sees it and
            // returns early.
            requestId = (String) RequestIds.GENERATOR.nextId(previewRequest);
            String sentId = session().sendMessage(previewRequest, new PreviewCallbackWrapper(new PreviewCallback() {

                @Override
                public void onResult(OrderPreviewResult.ImpactResponse response) {
                    // Results go through BaseTwsPlatform.post before being handled.
                    BaseTwsPlatform.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(response);
                        }
                    });
                }

                @Override
                public void onError(final String message, final OrderSubmitError payload) {
                    // Hands the message to the CQE flow and frees requestId so a new preview can
                    // be requested; the shown preview is left as is.
                    subscription.requestCqeWithFallback(message, payload, true);
                    synchronized (lock) {
                        requestId = null;
                    }
                    LOG.error(String.format("OrderPreview request failed due '%s'", message));
                }

                @Override
                public void onFailure(String message) {
                    // A transport failure is treated as an error and, in addition, clears the
                    // shown preview.
                    onError(message, null);
                    clearPreview();
                }

                // A valid result is stored at once, with its JSON as the cost report. With the EU
                // cost simulation on and a JSON present, applying waits for the debug dialog, and
                // requestId stays set until the dialog is dismissed.
                public final void handleResult(OrderPreviewResult.ImpactResponse responseResult) {
                    if (responseResult.isValid()) {
                        liveDataHolder.setEventData(responseResult);
                        costReport = responseResult.getJson();
                        costReportStats.onPreviewReceived();
                    }
                    if (ControlRegistry.isInteractiveLogin()) {
                        LOG.info("OrderPreview data:" + responseResult, true);
                    }
                    JSONObject costReport = responseResult.getJson();
                    if (costReport != null && DEBUG_EU_COSTS.isSimulationOn()) {
                        postJsonDialog(responseResult, costReport);
                    } else {
                        applyPreview(responseResult);
                    }
                }
            }));

            // An empty id means the message was not sent. The preview is then cleared, and
            // requestId is reset so the preview can be requested again.
            if (StringUtils.isEmpty(sentId)) {
                synchronized (lock) {
                    requestId = null;
                }
                getCallbacks().applyOrderChange(new OrderPreviewResult.ImpactResponse());
                LOG.info("OrderPreview request failed to send, probably not connected yet.", true);
            }
        }

        public final void postJsonDialog(final OrderPreviewResult.ImpactResponse responseResult, final JSONObject costReport) {
            BaseUIUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showJsonDialog(costReport, responseResult);
                }
            });
        }

        /**
         * Stores the result when it is valid or when the subscription keeps invalid previews. It
         * then reports it through onPreviewResult and frees requestId last.
         */
        public final void applyPreview(OrderPreviewResult.ImpactResponse responseResult) {
            if (responseResult.isValid() || subscription.keepInvalidPreview()) {
                liveDataHolder.setEventData(responseResult);
                costReport = responseResult.getJson();
            }
            if (ControlRegistry.isInteractiveLogin()) {
                LOG.info("OrderPreview data:" + responseResult, true);
            }
            onPreviewResult(responseResult);
            // reset so the preview can be requested again
            synchronized (lock) {
                requestId = null;
            }
        }

        public final void onJsonDialogDismissed(OrderPreviewResult.ImpactResponse responseResult, DialogInterface dialog) {
            applyPreview(responseResult);
        }

        /**
         * Shows the report JSON in an editable field. OK parses the edit into the result. Any
         * dismissal, including the one that follows OK, applies the result, so an edited JSON
         * becomes the cost report.
         */
        public final void showJsonDialog(JSONObject costReport, final OrderPreviewResult.ImpactResponse responseResult) {
            Context context = getCallbacks().getActivity();
            final EditText et = new EditText(context);

            et.setText(costReport.toString());

            new AlertDialog.Builder(context).setView(et)
                    .setTitle("EU Cost Report JSON")
                    .setMessage("This JSON will be sent to external service to get PDF")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveJson(responseResult, et, context, dialog, which);
                        }
                    }).
                    setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onJsonDialogDismissed(responseResult, dialog);
                        }
                    }).create().show();
        }

        /**
         * Text that fails to parse leaves the result's JSON unchanged and shows a toast.
         */
        private void saveJson(OrderPreviewResult.ImpactResponse responseResult, EditText et, Context context, DialogInterface dialog, int which) {
            try {
                responseResult.setJson(new JSONObject(et.getText().toString().trim()));
            } catch (JSONException e) {
                Toast.makeText(context, "Report was not updated. Can't parse JSON", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The in-flight id, if any, goes to the dispatcher, and requestId is cleared either way.
         */
        public void cancel() {
            synchronized (lock) {
                if (StringUtils.isNotEmpty(requestId)) {
                    session().sendDispatcherText(requestId);
                }
                requestId = null;
            }
        }
    }

    /**
     * State that loads algo configs via AlgoConfigService.
     */
    public class AlgoLoader extends ActionHelper.LoadableState {
        public String symbol;
        public ConidExchange exchange;
        public String secType;

        public AlgoLoader() {
            subscription.super();
        }

        /**
         * Requests details for one algo; the listener merges them into the listed entry with the
         * same name.
         */
        public void load() {
            start();
            AlgoConfigService.getInstance().requestAlgoDetails(exchange, secType, symbol, algoListener);
        }

        /**
         * Requests the full algo list for the exchange; symbol and secType are not used.
         */
        public final void loadAndStore() {
            start();
            AlgoConfigService.getInstance().requestAlgoList(exchange, algoListener);
        }
    }

    /**
     * A GET request with the given headers and a null body.
     */
    public static class CostSaveHttpTask extends HttpTask {
        public CostSaveHttpTask(HttpExecutor client, String url, Map headers) {
            super(client, url, null, "GET", headers, null);
        }

        @Override
        public String taskName() {
            return "CostSaveOrderHttpTask";
        }
    }

    /**
     * handled makes sure the delegate receives exactly one of done or fail, whichever comes first;
     * later outcomes are only logged.
     */
    public static class CostSaveCallback implements ResultCallback {
        public final ResultCallback delegate;
        public final JSONObject payload;
        public final long startTime;
        public final AtomicBoolean handled = new AtomicBoolean(false);


        public CostSaveCallback(JSONObject payload, ResultCallback delegate) {
            this.startTime = System.currentTimeMillis();
            this.payload = payload;
            this.delegate = delegate;
        }

        @Override
        public void done(Object bytes) {
            // The HTTP client's result is cast to a byte array, so a result of any other type
            // throws here.
            onBytes((byte[]) bytes);
        }

        private void onSucceeded(String response) {
            deliverSuccess(response);
            LOG.info("CostSaveOrderRestCallback succeeded:" + OrderUtils.truncate(response), true);
        }

        public void onBytes(byte[] bytes) {
            logSpent();
            // Decoded with the platform default charset, then delivered on the main thread.
            final String response = new String(bytes, Charset.defaultCharset());
            // handled is only checked in the posted runnable, so a fail that runs before the post
            // wins and the success is logged as ignored.
            BaseUIUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSucceeded(response);
                }
            });

        }

        @Override
        public void fail(String error) {
            logSpent();
            if (!handled.getAndSet(true)) {
                delegate.fail(error);
            } else {
                LOG.warning("CostSaveOrderRestCallback ignored fail since already processed");
            }

            // Logs the truncated payload on every failure, including ignored ones.
            LOG.error(String.format("CostSaveOrderRestCallback failed:'%s',\n %s", error, OrderUtils.truncate(payload.toString())));
        }

        public final void logSpent() {
            long delay = System.currentTimeMillis() - startTime;
            LOG.info(String.format("CostSaveOrderRestCallback spent %s ms", delay), true);
        }

        public final void deliverSuccess(String response) {
            if (!handled.getAndSet(true)) {
                delegate.done(response);
            } else {
                LOG.warning("CostSaveOrderRestCallback ignored succeeded response since already processed");
            }
        }
    }

    /**
     * Links the cost-report save request to its HTTP step. settled blocks an onResult arriving
     * after an early error, and an error arriving before any save URL is forwarded only once.
     */
    public static class CostReportCallback implements ICostReportCallback {
        public final ResultCallback resultCallback;
        public CostSaveCallback saveCallback;
        private final AtomicBoolean settled = new AtomicBoolean(false);

        @Override
        public void onResult(JSONObject payload, String saveOrderUrl, String baseSaveOrderUrl) {
            // Once an error has settled the callback, a late save URL is ignored and no HTTP
            // request is made.
            if (settled.getAndSet(true)) {
                LOG.warning("cost_report_save url ignored since already failed");
                return;
            }
            HttpExecutor client = HttpExecutor.instance();
            Map headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");
            headers.put("User-Agent", "Mozilla/5.0");
            // The save URL is URL-encoded into a q parameter on the base URL; for example "a b&c"
            // becomes "a+b%26c".
            StringBuilder url = new StringBuilder(baseSaveOrderUrl);
            try {
                // UTF-8 is a required charset in Java, so the catch does not run in practice.
                BaseUrlBuilder.appendParam(url, "q", URLEncoder.encode(saveOrderUrl, StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException e) {
                LOG.logException(e);
            }

            LOG.debug("->EuCostSaveOrderHttpTask->" + url);
            // Set before execute, so a later onError, such as the timeout, goes through this
            // callback's handled check.
            saveCallback = new CostSaveCallback(payload, resultCallback);
            client.execute(new CostSaveHttpTask(client, url.toString(), headers), saveCallback);
        }

        public CostReportCallback(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        /**
         * After the save URL arrives, errors go through saveCallback, which delivers at most one
         * outcome. Before it arrives, only the first error reaches resultCallback.
         */
        @Override
        public void onError(String error) {
            CostSaveCallback callback = saveCallback;
            // Before the save URL has arrived there is no save callback, and the error goes
            // straight to the result callback.
            if (callback != null) {
                callback.fail(error);
            } else if (!settled.getAndSet(true)) {
                resultCallback.fail(error);
            }
            LOG.warning("cost_report_save failed:" + error);
        }
    }

    /**
     * Modal dialog state showing the municipal compliance message from the stored rules.
     */
    public class MuniErrorDialog extends ActionHelper.DialogState {

        public MuniErrorDialog() {
            subscription.super();
        }

        @Override
        public Dialog createDialog(Activity activity) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getCallbacks().getActivity());
            // Reads the rules again, so a dialog created without rules has no message.
            MuniCompliance muni = getRulesResponse() != null ? getRulesResponse().getMuni() : null;
            if (muni != null) {
                builder.setMessage(muni.getMessage());
            }
            builder.setPositiveButton(StringIds2.MUNI_DIALOG_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onOk(dialog, which);
                }
            });
            // Not cancelable, so OK is the only way out.
            builder.setCancelable(false);
            return builder.create();
        }

        /**
         * Closes the ticket's activity, then finishes this dialog state.
         */
        public final void onOk(DialogInterface dialog, int which) {
            getCallbacks().getActivity().finish();
            finish();
        }
    }

}
