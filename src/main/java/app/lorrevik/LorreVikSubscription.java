/*
 * Manages an exit strategy of one profit-taker limit order and one stop-loss stop order for either
 * an existing order (nonzero order id) or an open position (order id zero). Primary order rules
 * arrive first and are followed by secondary rules. The secondary rules let the two
 * AttachOrderBuilder sides define their initial prices, and record updates re-run that step and
 * push the sides and the parent order to the chart. submitOrder builds a parent OrderRequest from
 * the current order or from PositionOrderData and appends one companion exit request per enabled
 * side. A LorreVikController presenter issues the requests and reports back through activity
 * callbacks, and price probabilities are fetched for sides that lack one.
 */
package app.lorrevik;

import app.attrs.SubscriptionManager;
import common.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import atws.activity.contractdetails.ContractDetailsSectionHolder;
import atws.activity.orders.LorreVikActivity;
import atws.activity.orders.orderconditions.OrderConditionsMessage;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.SubscriptionCallbacks;
import atws.shared.activity.orders.AttachOrderBuilder;
import atws.shared.activity.orders.OrderActions;
import atws.shared.activity.orders.OrderActivityCallbacks;
import atws.shared.activity.orders.OrderDataProvider;
import atws.shared.activity.orders.OrderEntryBuilder;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderParamAccessor;
import atws.shared.activity.orders.OrderSubscription;
import atws.shared.chart.RequestBundles;
import atws.shared.orders.OrderStatus;

import resources.ResourceStrings;
import records.RecordCallback;
import preview.OrderPreviewResult;

import account.Account;

import com.google.gson.GsonBuilder;

import control.LastPriceInfo;
import control.OrderSide;
import control.PriceRule;
import control.Record;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import orders.OrderPreset;
import orders.OrderRequest;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;
import orders.RootFragment;
import orders.TimeInForce;

import portfolio.PortfolioEntry;

import probability.IPriceProbabilityProcessor;
import probability.PriceProbability;

import utils.Logger;
import utils.NumberUtils;

/**
 * Serves both as the subscription that the screen binds to and as the OrderActions target the
 * presenter calls back. Rules, the current order and the two sides are held here, so every path
 * (record update, rules arrival, order change) converges on syncAll to redraw.
 */
public class LorreVikSubscription extends OrderSubscription implements OrderActions {

    private final Record m_record;
    private final LorreVikController m_presenter;
    /**
     * Zero selects position mode, where PositionOrderData stands in for the order. A nonzero id
     * makes the constructor request that order, and m_orderData then stays null until the first
     * onOrderChanged.
     */
    private final long m_orderId;
    /**
     * When non-empty, the position price is read from this account's portfolio entry. Otherwise
     * the record's own position price is used.
     */
    private final String m_accountId;
    /**
     * The constructor flag is true for the profit-taker side and false for the stop-loss side.
     * Each side keeps its price token (order key), an enabled flag and a probability.
     */
    private final AttachOrderBuilder m_profitTakerSide = new AttachOrderBuilder(true);
    private final AttachOrderBuilder m_stopLossSide = new AttachOrderBuilder(false);
    /**
     * Assigned only in createCallbacks. getChart dereferences it, so createCallbacks must have run
     * before any chart call.
     */
    private ChartCallbacks m_chart;
    /**
     * Holds the first order the presenter reports. Later reports leave it unchanged.
     */
    private RootFragment m_currentOrder;
    private OrderParamAccessor m_orderData;
    private OrderRulesResponse m_rules;
    /**
     * Arrives after m_rules. Its default preset supplies the sides' initial prices, and
     * hasBothRules needs both fields.
     */
    private OrderRulesResponse m_secondaryRules;
    /**
     * The last millisecond used as an exit order's submit time. It keeps two exits created in the
     * same millisecond from sharing a time.
     */
    private long m_lastSubmitTime;
    /**
     * The status from the previous check, so a fill is announced once on the transition and not on
     * every update.
     */
    private String m_lastOrderStatus;
    private final ActionHelper.ChangeTracker m_positionChangeTracker = new ActionHelper.ChangeTracker();
    private final ActionHelper.MessageNotifier m_orderStateTracker = new ActionHelper.MessageNotifier();

    /**
     * m_orderData is set before the builder and the presenter exist, so position mode has order
     * data from the start. Registration comes last, after the presenter is ready.
     */
    public LorreVikSubscription(long orderId, char action, Record record, String accountId) {
        super(SubscriptionManager.KEY);
        m_record = record;
        m_orderId = orderId;
        m_accountId = accountId;
        if (orderId == 0) {
            m_orderData = new PositionOrderData(action);
        }
        OrderActivityCallbacks callbacks = createActivityCallbacks();
        OrderEntryBuilder builder = new OrderEntryBuilder(this, this, callbacks);
        builder.setRecord(record).setSide(action);
        m_presenter = new LorreVikController(this, builder);
        if (orderId != 0) {
            m_presenter.requestOrder(m_orderId, false);
        }
        SubscriptionManager.register(this);
    }

    /**
     * Builds a fresh callback set. onActivityDetached also uses it to replace the presenter's
     * callbacks. Several members do nothing, and findViewById and createOrderRequest return null
     * because this screen builds its own requests.
     */
    private OrderActivityCallbacks createActivityCallbacks() {
        return new OrderActivityCallbacks() {
            @Override
            public Activity getActivity() {
                return LorreVikSubscription.this.getActivity();
            }

            @Override
            public View findViewById(int id) {
                return null;
            }

            @Override
            public OrderRequest createOrderRequest(OrderDataProvider provider) {
                return null;
            }

            @Override
            public void showError(String msg) {
                showMessage(msg);
            }

            @Override
            public void onDataChanged() {
            }

            @Override
            public void onOrderChanged() {
                // Only the first report stores the order and switches m_orderData to it. Every
                // report still redraws the chart, refreshes the activity and checks for a fill.
                RootFragment currentOrder = m_presenter.getCurrentOrder().getValue();
                if (m_currentOrder == null) {
                    m_currentOrder = currentOrder;
                    m_orderData = currentOrder;
                    // Secondary rules need the primary rules. If those are missing,
                    // onOrderRulesLoaded later makes the request, because m_currentOrder is set by
                    // then.
                    if (m_rules != null) {
                        m_presenter.requestSecondaryRules(new OrderStatusRecord(currentOrder), m_rules);
                    } else {
                        Logger.err("orderRules not yet loaded - skipped requestSecondaryRules");
                    }
                    // Secondary rules that arrived before the order are applied now, when order
                    // data exists for the sides to build against.
                    if (m_secondaryRules != null) {
                        applyOrderRules(m_secondaryRules);
                    }
                }
                getChart().showOrder(m_currentOrder, isParentBuy());
                LorreVikActivity activity = (LorreVikActivity) LorreVikSubscription.this.getActivity();
                if (activity != null) {
                    activity.updateOnUiThread();
                }
                checkFillStatus();
            }

            @Override
            public void applyOrderChange(OrderPreviewResult.ImpactResponse paramImpactResponse) {
            }

            @Override
            public void orderRequestFailed(String reason) {
                Logger.err("orderRequestFailed reason=" + reason);
            }

            // Rather than opening an editor, closes the LorreVik screen. onOrderSubmitted leads
            // here after a submit.
            @Override
            public void openEditor(Activity activity, Long orderId, String user) {
                if (activity instanceof LorreVikActivity) {
                    ((LorreVikActivity) activity).closeActivity();
                }
            }

            @Override
            public void onOrderRules(OrderRulesResponse paramOrderRulesResponse, char paramChar) {
            }

        };
    }

    private boolean isParentBuy() {
        // Returns false while there is no order data. Otherwise the side is taken from the
        // accessor's shortcut character.
        return m_orderData != null && OrderSide.fromCode(m_orderData.getShortcut()).isBuy();
    }

    /**
     * Shows the fill message only when both rule sets are loaded and the status has just changed
     * to FILLED. For example, Submitted then Filled gives one message, and a repeated Filled gives
     * none. m_lastOrderStatus is updated even without rules, so a fill first seen before the rules
     * load is never announced.
     */
    private void checkFillStatus() {
        if (m_currentOrder == null) {
            return;
        }
        String status = m_currentOrder.getOrderStatus();
        if (hasBothRules() && !StringUtils.equals(m_lastOrderStatus, status)) {
            if (OrderStatus.FILLED.getId().equals(status)) {
                m_orderStateTracker.showMessage(ResourceStrings.getString(2132085254), 1);
            }
        }
        m_lastOrderStatus = status;
    }

    /**
     * Runs on record updates and through the hook that refreshRules installs. A resync happens
     * only when something new was defined or the position price moved.
     */
    public void onRecordChanged() {
        if (getChart().needsRefresh()) {
            LorreVikActivity activity = (LorreVikActivity)getActivity();
            if (activity != null) {
                activity.resumeUpdates();
            }
        }

        // Both sides are tried in separate statements, so the stop loss is tried even when the
        // profit taker already succeeded.
        boolean definedProfitTakerPrice = tryDefinePrice(m_profitTakerSide);
        boolean definedStopLossPrice = tryDefinePrice(m_stopLossSide);

        boolean positionPriceChanged = false;
        // In position mode only, detects a moved position price by comparing the freshly computed
        // price with the stored default text.
        if (m_orderData instanceof PositionOrderData) {
            PositionOrderData orderData = (PositionOrderData) m_orderData;
            String newPrice = orderData.getPrice();
            if (!StringUtils.equals(orderData.getDefaultText(), newPrice)) {
                orderData.setPrice(newPrice);
                // When both sides already had prices, the price change by itself calls for a
                // resync.
                if (!StringUtils.isEmpty(m_profitTakerSide.getOrderKey()) && !StringUtils.isEmpty(m_stopLossSide.getOrderKey())) {
                    positionPriceChanged = true;
                }
                // Rebuilds both sides against the new position price so their initial prices
                // follow it. This path also covers a position price that arrives after the
                // secondary rules.
                if (m_secondaryRules != null) {
                    Logger.log("position price " + newPrice + " changed/comes with delay, re-run to define InitialPrice", true);
                    m_profitTakerSide.buildAttach(m_secondaryRules, m_record, m_orderData);
                    m_stopLossSide.buildAttach(m_secondaryRules, m_record, m_orderData);
                    positionPriceChanged = true;
                }
            }
        }

        if (definedProfitTakerPrice || definedStopLossPrice || positionPriceChanged) {
            Logger.log("onRecordChanged definedProfitTakerPrice=" + definedProfitTakerPrice + "; definedStopLossPrice=" + definedStopLossPrice + "  =>  syncAll()" , true);
            syncAll();
        }
    }

    // defines the initial price of a side from the secondary rules while it has none yet
    private boolean tryDefinePrice(AttachOrderBuilder side) {
        if (StringUtils.isEmpty(side.getOrderKey())) {
            OrderRulesResponse rules = m_secondaryRules;
            if (rules != null) {
                side.buildAttach(rules, m_record, m_orderData);
                return !StringUtils.isEmpty(side.getOrderKey());
            }
        }
        return false;
    }

    /**
     * Exit orders go to the chart first, then the parent order, then probabilities are requested
     * for the current side prices.
     */
    private void syncAll() {
        pushExitOrders();
        getChart().showOrder(m_currentOrder, isParentBuy());
        requestProbabilityIfNeeded();
        LorreVikActivity lorreVikActivity = (LorreVikActivity)getActivity();
        if (lorreVikActivity != null) {
            // Posts notifyActivityClosed to the UI thread, which calls pauseUpdates on the
            // activity.
            lorreVikActivity.runOnUiThread(() -> notifyActivityClosed(lorreVikActivity));
        }


    }

    public static void notifyActivityClosed(LorreVikActivity activity) {
        activity.pauseUpdates();
    }

    /**
     * Skipped until order data exists. The profit-taker side collects first, then the stop loss,
     * into one list handed to the chart with the order data.
     */
    public void pushExitOrders() {
        if (m_orderData == null) {
            return;
        }
        List<AttachOrderBuilder> builders = new ArrayList<AttachOrderBuilder>();
        m_profitTakerSide.collectInto(builders);
        m_stopLossSide.collectInto(builders);
        getChart().setExitOrders(builders, m_orderData);
    }

    /**
     * Rebuilds both sides from the given rules before syncing, so the chart and probability
     * request see the new prices. Then the fill status is re-checked.
     */
    private void applyOrderRules(OrderRulesResponse rules) {
        m_profitTakerSide.buildAttach(rules, m_record, m_orderData);
        m_stopLossSide.buildAttach(rules, m_record, m_orderData);
        syncAll();
        checkFillStatus();
    }

    private void updateRules() {
        getChart().setOrderRules(m_rules);
    }

    public void startPriceUpdates() {
        m_presenter.subscribeListeners();
    }

    public void stopPriceUpdates() {
        m_presenter.cleanup();
    }

    @Override
    public void onCancel() {
        m_presenter.cancelRequests();
    }

    /**
     * Sends nothing when logged out, when an existing order is Submitted with a positive
     * cumulative fill, or when no request can be built. For example, Submitted with cumFill 3
     * shows a message and stops, while cumFill 0, or a Filled status, proceeds.
     */
    public void submitOrder() {
        ControlRegistry control = ControlRegistry.getInstance();
        if (!control.isLoggedIn()) {
            Logger.warning("submit ignored - not logged in");
            return;
        }
        if (getOrderData().getRowId() != null) {
            RootFragment currentOrder = getCurrentOrderValue();
            Number cumFill = currentOrder.getCumFill();
            String currentStatus = currentOrder.getOrderStatus();
            boolean currentStatusIsSubmitted = StringUtils.equals(currentStatus, OrderStatus.SUBMITTED.getId());
            if (currentStatusIsSubmitted && cumFill != null && cumFill.doubleValue() > 0) {
                showMessage(ResourceStrings.getString(2132085255));
                return;
            }
        }
        OrderRequest request = createOrderRequest2();
        if (request == null) {
            Logger.warning("submit ignored - null orderRequest");
            return;
        }
        // Progress is shown only after every guard has passed, just before the request goes out.
        showProgress();
        control.sendOrderRequest(request, getOrderRequestHelper());
    }

    /**
     * The profit taker is attached before the stop loss, so its companion request comes first and
     * takes the earlier submit time.
     */
    private void attachExitOrders(OrderRequest orderRequest) {
        if (m_profitTakerSide.isEnabled()) {
            attachProfitTakerOrder(orderRequest);
        }
        if (m_stopLossSide.isEnabled()) {
            attachStopLossOrder(orderRequest);
        }
    }

    /**
     * @return orderRequest for sending, or null if the size is unknown
     */
    private OrderRequest createOrderRequest2() {
        String conid = m_record.getConidEx();
        // parent
        RootFragment parentOrder = getCurrentOrderValue();
        OrderParamAccessor paramAccessor = getOrderData();
        Long rowId = paramAccessor.getRowId();
        boolean ocaLinked = false;
        // A null row id means position mode, since PositionOrderData always returns null. Exits of
        // a position, or of a filled or cancelled order, are OCA-linked rather than following a
        // live parent.
        if (rowId == null) {
            ocaLinked = true;
            Logger.log("createOrderRequest for position", true);
        } else {
            String parentStatus = parentOrder.getOrderStatus();
            if (StringUtils.equals(parentStatus, OrderStatus.FILLED.getId()) || StringUtils.equals(parentStatus, OrderStatus.CANCELLED.getId())) {
                ocaLinked = true;
                Logger.log("createOrderRequest createOcaLinkedOrders: order status=" + parentStatus + "; cumFill=" + parentOrder.getCumFill(), true);
            }
        }

        // Each parent field falls back to null when no current order exists, so a position request
        // carries only values from the accessor.
        String user = parentOrder == null ? null : parentOrder.getUser();
        String description = paramAccessor.getDescription();
        String orderType = OrderTypeToken.fromKey(paramAccessor.getUnit()).getKey();
        // The placeholder holds the time-in-force code (GTC for a position), and null becomes an
        // empty string.
        String timeInForce = StringUtils.emptyIfNull(paramAccessor.getPlaceholder());
        // m_rules must be loaded here. The same price rule parses the limit and stop prices below
        // and the side prices in getPriceFor.
        PriceRule priceRule = m_rules.getPriceRule();
        Character action = paramAccessor.getShortcut();
        // Without a size no request is built, and submitOrder then stops with a warning.
        Number quantity = paramAccessor.getNumericValue();
        if (quantity == null) {
            Logger.err("createOrderRequest error: unknown size");
            return null;
        }
        OrderRequest orderRequest = new OrderRequest(description, conid, action, quantity.doubleValue(), parentOrder == null ? null : parentOrder.getCashQuantity(), orderType,
                priceRule.parsePriceOrNull(parentOrder == null ? null : parentOrder.getLimitPrice()),
                priceRule.parsePriceOrNull(parentOrder == null ? null : parentOrder.getStopPrice()),
                parentOrder == null ? null : parentOrder.getTrailingAmount(), parentOrder == null ? null : Objects.toString(parentOrder.getTrailingPercent(), null),
                parentOrder == null ? null : parentOrder.getLimitOffset(), timeInForce, null, null, rowId, parentOrder == null ? null : parentOrder.getOutsideRth(),
                parentOrder == null ? null : parentOrder.getTriggerMethod(), user, null, Boolean.FALSE,
                parentOrder == null ? null : parentOrder.getDiscretionaryAmount(), parentOrder == null ? null : parentOrder.getSecondaryExchange(), parentOrder == null ? null : parentOrder.getExchange(), parentOrder == null ? null : parentOrder.getAllOrNone(),
                parentOrder != null && parentOrder.isOutsideRthEnabled()
        );
        Boolean trailEnabled = parentOrder == null ? null : parentOrder.getTrailEnabled();
        if (trailEnabled != null) {
            Long offset = parentOrder.getTrailOffset();
            orderRequest.setTrailEnabled(trailEnabled);
            orderRequest.setTrailOffset(offset);
        }
        orderRequest.setOrderAttributes(parentOrder == null ? null : parentOrder.getOrderAttributes());
        orderRequest.setOrderFlags(parentOrder == null ? null : parentOrder.getOrderFlags());
        orderRequest.setOrderOrigin(parentOrder == null ? null : parentOrder.getOrderOrigin());
        orderRequest.setOrderReference(parentOrder == null ? null : parentOrder.getOrderReference());
        orderRequest.setOcaLinked(ocaLinked);
        // Conditions are stored as JSON. Only their details part is re-serialised onto the
        // request, and only when it lists at least one condition.
        String conditions = parentOrder != null ? parentOrder.getConditions() : null;
        if (StringUtils.isNotEmpty(conditions)) {
            OrderConditionsMessage message = new GsonBuilder().create().fromJson(conditions, OrderConditionsMessage.class);
            if (message != null && !Logger.isEmpty(message.getDetails().getConditions())) {
                orderRequest.setConditions(new GsonBuilder().create().toJson(message.getDetails()));
            }
        }
        // Exits are appended last, so they copy the finished parent's account, side, quantity and
        // exchange.
        attachExitOrders(orderRequest);
        return orderRequest;
    }

    /**
     * An exit takes the side opposite the parent and the same account, contract, quantity and
     * exchange. It is GTC, with both outside-regular-hours flags false, and is added to the parent
     * as a companion.
     */
    private void createExitOrder(OrderRequest parent, double stopPrice, OrderTypeToken orderType, double limitPrice) {
        String currentTif = TimeInForce.GTC.getCode();
        Boolean outsideRth = Boolean.FALSE;
        char exitAction = OrderSide.fromCode(parent.getSide()).opposite().code();
        Boolean allOrNone = parent.getAllOrNone();
        String exchange = parent.getExchange();

        boolean outsideRthEnabled = parent.isOutsideRthEnabled();
        String parentCompanionOrderId;
        // An unlinked parent gives the exit no companion id. Otherwise the parent's order id is
        // used, or its local id when it has no order id.
        if (parent.isUnlinked()) {
            // parent order not linked
            parentCompanionOrderId = null;
        } else {
            // follow parent order by id
            parentCompanionOrderId = parent.getOrderId() != null ? parent.getOrderId().toString() : parent.getLocalId();
        }

        // submit time of each exit order must differ from the previous one
        long currentTime = System.currentTimeMillis();
        // Only the previous time is compared. For example, two exits built in millisecond 1000 get
        // 1000 and 1001.
        if (currentTime == m_lastSubmitTime) {
            currentTime = currentTime + 1;
        }
        long submitTime = currentTime;
        String submitTimeText = Long.toString(submitTime);
        m_lastSubmitTime = currentTime;

        OrderRequest companionOrderRequest =  OrderRequest.create(
                parent.getAccount(), parent.getConidEx(),
                parent.getQuantity(), parent.getCashQuantity(), parent.getDisplaySize(), null,
                orderType, exitAction, limitPrice, stopPrice,
                submitTimeText, parentCompanionOrderId, currentTif, outsideRth, outsideRth, exchange, allOrNone, outsideRthEnabled);

        Boolean trailEnabled = parent.getTrailEnabled();
        if (trailEnabled != null) {
            Long offset = parent.getTrailOffset();
            companionOrderRequest.setTrailEnabled(trailEnabled);
            companionOrderRequest.setTrailOffset(offset);
        }

        // Marks each companion request's origin as an exit order.
        companionOrderRequest.setOrderOrigin("mexit");

        parent.addCompanionOrder(companionOrderRequest);
    }

    private void attachProfitTakerOrder(OrderRequest parent) {
        double stopPrice = getPriceFor(m_profitTakerSide);
        // The profit taker is a limit order whose limit is the side's price, with a stop price of
        // 0.
        createExitOrder(parent, 0, OrderTypeToken.LIMIT, stopPrice);
    }

    private void attachStopLossOrder(OrderRequest parent) {
        double limitPrice = getPriceFor(m_stopLossSide);
        // The stop loss is a stop order whose stop is the side's price, with a limit price of 0.
        createExitOrder(parent, limitPrice, OrderTypeToken.STOP, 0);
    }

    /**
     * Parses the side's order key with the primary rules' price rule, so m_rules must be loaded.
     */
    private double getPriceFor(AttachOrderBuilder side) {
        String priceToken = side.getOrderKey();
        return m_rules.getPriceRule().parsePriceValue(priceToken);
    }

    /**
     * Returns null when neither side has a defined price. Otherwise both extras are put, and one
     * of them may be null.
     */
    public Intent buildResultIntent() {
        Double newProfitTakerPrice = getDefinedPrice(true);
        Double newStopLossPrice = getDefinedPrice(false);
        Intent result = null;
        if (newProfitTakerPrice != null || newStopLossPrice != null) {
            result = new Intent();
            result.putExtra("atws.activity.exit.strategy.profit.taker.price", newProfitTakerPrice);
            result.putExtra("atws.activity.exit.strategy.stop.loss.price", newStopLossPrice);
        }
        return result;
    }

    public AttachOrderBuilder getSideFor(boolean isProfitTaker) {
        return isProfitTaker ? m_profitTakerSide : m_stopLossSide;
    }

    /**
     * Yields null when the side is disabled, the primary rules are absent, or the key does not
     * parse under the price rule.
     */
    private Double getDefinedPrice(boolean isProfitTaker) {
        Double result = null;
        AttachOrderBuilder side = getSideFor(isProfitTaker);
        if (side.isEnabled() && m_rules != null) {
            String tif = side.getOrderKey();
            PriceRule rule = m_rules.getPriceRule();
            result = rule.parsePriceOrNull(tif);
        }
        return result;
    }

    @Override
    public String getSubscriptionName() {
        return "LorreVikSubscription";
    }

    /**
     * Routes by the rules type, so a single entry point serves both the primary and the secondary
     * request.
     */
    public void onRulesReceived(OrderRulesResponse rules) {
        if (OrderRulesType.secondary(rules.getRulesType())) {
            onSecondaryRulesLoaded(rules);
        } else {
            onOrderRulesLoaded(rules);
        }
    }

    /**
     * subscribe also calls this with cached rules to replay the chain without a new request.
     */
    private void onOrderRulesLoaded(OrderRulesResponse rules) {
        Logger.log("onOrdersRulesLoaded: " + rules, true);
        m_rules = rules;
        updateRules();
        // With secondary rules already present, no new secondary request is made. Initial prices
        // are re-applied with the loaded secondary rules.
        if (m_secondaryRules != null) {
            Logger.log(" have secondary orderRules - subscribe secondary OrderRules skipped", true);
            applyOrderRules(m_secondaryRules);
        } else {
            // With a known order, secondary rules are requested for that order. In position mode
            // position rules are requested. An existing order not yet reported waits for
            // onOrderChanged.
            if (m_currentOrder != null) {
                m_presenter.requestSecondaryRules(new OrderStatusRecord(m_currentOrder), rules);
            } else if (m_orderId == 0) {
                m_presenter.requestPositionRules(rules);
            }
        }
    }

    /**
     * Checks the default preset for both exit presets and for valid prices only by logging. The
     * rules are stored and applied whatever the outcome.
     */
    private void onSecondaryRulesLoaded(OrderRulesResponse rules) {
        Logger.log("onSecondaryOrderRulesLoaded: " + rules, true);
        m_secondaryRules = rules;
        OrderRules orders = rules.getOrderRules();
        OrderPreset order = orders == null ? null : orders.getDefaultOrderPreset();
        OrderPreset profitTakerOrder = order == null ? null : order.getProfitTaker();
        OrderPreset stopLossOrder = order == null ? null : order.getStopLoss();
        if (profitTakerOrder != null && stopLossOrder != null) {
            Double profitTakerLimitPrice = profitTakerOrder.getLimitPrice();
            Double stopLossStopPrice = stopLossOrder.getStopPrice();
            Logger.log(" profitTakerLimitPrice=" + profitTakerLimitPrice + "; stopLossStopPrice=" + stopLossStopPrice, true);
            if (LastPriceInfo.isInvalid(profitTakerLimitPrice) || LastPriceInfo.isInvalid(stopLossStopPrice)) {
                Logger.err("invalid profitTakerLimitPrice=" + profitTakerLimitPrice + " or stopLossStopPrice=" + stopLossStopPrice + " comes in defaultOrderPreset of SecondaryRules");
            }
        } else {
            Logger.err("no profitTaker or stopLoss comes in defaultOrderPreset of SecondaryRules");
        }

        applyOrderRules(rules);
    }

    public RecordCallback getChartData() {
        return m_presenter.getRecordCallback();
    }

    public void setChartData(RecordCallback chartData) {
        m_presenter.setRecordCallback(chartData);
    }

    @Override
    public void onOrderSubmitted(Long mktDataPrice, Long marketValuePrice, String tif) {
        // Marks the position as changed once an order has been submitted; the presenter's editor
        // state then hands the order to the callbacks' openEditor, which closes the screen.
        m_positionChangeTracker.markChanged();
        m_presenter.setEditorParams(mktDataPrice, marketValuePrice, tif);
    }

    /**
     * Needs m_chart from createCallbacks and returns that subscription's chart bundles.
     */
    public RequestBundles getChart() {
        return m_chart.getChart();
    }

    @Override
    public void onError(String user) {
        handleError(user);
    }

    @Override
    public Record getOrderRecord() {
        return m_presenter.getRecord();
    }

    @Override
    public Record getRecord() {
        return m_record;
    }

    /**
     * This OrderActions overload does nothing. Sending goes through the no-argument submitOrder.
     */
    @Override
    public void submitOrder(Long mktDataPrice, Long marketValuePrice, boolean auditMode) {
    }

    @Override
    public void showOrderError() {
    }

    @Override
    public void reloadOrder() {
    }

    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public void onClose() {
        m_presenter.cleanup();
    }

    public ChartCallbacks getSubscription() {
        return m_chart;
    }

    @Override
    public SubscriptionCallbacks createCallbacks() {
        // Keeps the created chart subscription in m_chart for getChart and getSubscription.
        return m_chart = new LorreVikChartSubscription(this);
    }

    @Override
    public void unsubscribe() {
        // Presenter listeners are released before the base class unsubscribes.
        m_presenter.cleanup();
        super.unsubscribe();
    }

    @Override
    public void subscribe() {
        // After the base subscribe, the presenter's record subscription is dropped and its
        // listeners are re-added. Cached primary rules are replayed and not requested again.
        super.subscribe();
        m_presenter.unsubscribeRecord();
        startPriceUpdates();
        if (m_rules == null) {
            m_presenter.requestInitialRules();
        } else {
            onOrderRulesLoaded(m_rules);
        }
    }

    @Override
    public void unbindActivity(Activity activity) {
        // Both bind paths cast to LorreVikActivity, so only that activity may be bound.
        onActivityDetached((LorreVikActivity)activity);
    }

    @Override
    public void bindActivity(Activity activity) {
        onActivityAttached((LorreVikActivity)activity);
    }

    /**
     * The presenter gets the activity before the base binding. Detaching runs in the reverse
     * order.
     */
    public void onActivityAttached(LorreVikActivity activity) {
        m_presenter.attachActivity(activity);
        super.bindActivity(activity);
    }

    public void onActivityDetached(LorreVikActivity activity) {
        super.unbindActivity(activity);
        // New callbacks replace the old ones before the presenter lets go of the activity, and
        // then the activity's updates are paused.
        m_presenter.setCallbacks(createActivityCallbacks());
        m_presenter.detachActivity(activity);
        activity.pauseUpdates();
    }

    public RootFragment getCurrentOrderValue() {
        return m_currentOrder;
    }

    public AttachOrderBuilder getProfitTakerSideValue() {
        return m_profitTakerSide;
    }

    public AttachOrderBuilder getStopLossSideValue() {
        return m_stopLossSide;
    }

    public LorreVikController getPresenterInstance() {
        return m_presenter;
    }

    public void refreshRules() {
        // Installs onRecordChanged as the update hook, then asks for position rules using the
        // current primary rules.
        setOnUpdate(() -> onRecordChanged());
        getPresenterInstance().requestPositionRules(m_rules);
    }

    public OrderRulesResponse getRulesValue() {
        return m_rules;
    }

    public String getAccountId() {
        return m_accountId;
    }

    public OrderParamAccessor getOrderData() {
        return m_orderData;
    }

    public boolean hasBothRules() {
        return m_rules != null && m_secondaryRules != null;
    }

    /**
     * Order accessor for position mode: a limit order, GTC, no row id, on the current account,
     * with the size taken as the absolute position.
     */
    public class PositionOrderData implements OrderParamAccessor {

        private final char m_side;
        private String m_price;
        private String m_customPrice;

        public PositionOrderData(char atcion) {
            m_side = atcion;
        }

        /**
         * Uses the account's portfolio price when an account id is set, and the record's position
         * price otherwise. With primary rules loaded, a token such as "12.5" is parsed to 12.5 and
         * re-formatted by the price rule. An unparsable token is returned unchanged.
         */
        public String getPrice() {
            String priceToken = null;
            if (StringUtils.isNotEmpty(m_accountId)) {
                PortfolioEntry pp = m_record.getPortfolioData().getEntry(m_accountId);
                if (pp != null) {
                    priceToken = pp.getPrice();
                }
            } else {
                priceToken = m_record.getPositionPrice();
            }
            if (StringUtils.isNotEmpty(priceToken) && m_rules != null) {
                PriceRule format = m_rules.getPriceRule();
                try {
                    priceToken = format.format(Double.parseDouble(priceToken)).toString();
                } catch (NumberFormatException nfe) {
                    // keep the unformatted price
                }
            }
            return priceToken;
        }

        /**
         * The default text always follows the position price. The custom text takes it only while
         * unset, so a price entered later survives position updates.
         */
        public void setPrice(String newPrice) {
            m_price = newPrice;
            if (m_customPrice == null) {
                m_customPrice = newPrice;
            }
        }

        @Override
        public String getHint() {
            return m_record.getContractDescription();
        }

        @Override
        public Character getShortcut() {
            return m_side;
        }

        @Override
        public String getDescription() {
            // Takes the account from the registry's current account, not from m_accountId, and
            // yields null when there is none.
            Account account = ControlRegistry.getInstance().getCurrentAccount();
            return account != null ? account.getAccountId() : null;
        }

        @Override
        public Long getRowId() {
            return null;
        }

        @Override
        public String getUnit() {
            return OrderTypeToken.LIMIT.getKey();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public String getDefaultText() {
            return m_price;
        }

        @Override
        public String getCurrentText() {
            return m_customPrice;
        }

        @Override
        public void setCurrentText(String newPrice) {
            m_customPrice = newPrice;
        }

        @Override
        public String getPlaceholder() {
            return TimeInForce.GTC.getCode();
        }

        /**
         * Parses the position field for this record and account. A short position of -200 gives
         * 200, because the exit side comes from the order side and not from the sign. An
         * unparsable value gives null.
         */
        @Override
        public Number getNumericValue() {
            String positionArg = ContractDetailsSectionHolder.resolveFieldValue(m_record, m_accountId);
            Double positionSize =  NumberUtils.parseDoubleOrNull(positionArg);
            return positionSize == null ? null : Math.abs(positionSize);
        }
    }

    /**
     * Requests probabilities only with primary rules loaded and when the record's estimated price
     * range flag is exactly TRUE. Only sides without a probability are included.
     */
    public void requestProbabilityIfNeeded() {
        if (m_rules == null) {
            Logger.err("ignore requestProbabilityIfNeeded - no orderRules");
            return;
        }
        Boolean estimatedPriceRangeAvailable = m_record.getEstimatedPriceRangeAvailable();
        if (!StringUtils.equalsObjects(estimatedPriceRangeAvailable, Boolean.TRUE)) {
            Logger.log("requestProbabilityIfNeeded ignored: estimatedPriceRangeAvailable=" +
                    estimatedPriceRangeAvailable + " for serverId=" + m_record.getServerId(), true);
            return;
        }

        final PriceProbability profitTakerProbability = m_profitTakerSide.getProbability();
        final PriceProbability  stopLossProbability = m_stopLossSide.getProbability();

        PriceRule rule = m_rules.getPriceRule();
        // Prices are listed with the profit taker first, and the response is read by index in the
        // same order. If only the stop loss lacks a probability, the list holds one price and
        // index 0 maps to the stop loss.
        final List<String> priceTokens = new ArrayList<String>();
        if (profitTakerProbability == null) {
            priceTokens.add(Double.toString(rule.parsePriceValue(m_profitTakerSide.getOrderKey())));
        }
        if (stopLossProbability == null) {
            priceTokens.add(Double.toString(rule.parsePriceValue(m_stopLossSide.getOrderKey())));
        }

        if (!priceTokens.isEmpty()) {
            String gatewayId = m_record.getConidEx();
            long currentTime = System.currentTimeMillis();
            // The timeout is sent as an absolute time, the current time plus
            // RequestBundles.TIMEOUT.
            long timoutTime = RequestBundles.TIMEOUT + currentTime;
            ControlRegistry.getInstance().sendOrderList(new IPriceProbabilityProcessor() {

                @Override
                public void fail(String s) {
                    Logger.err("IPriceProbabilityProcessor.fail: reason=" + s);
                }

                // applies the probability at index to the side, returns the next index
                private int applyProbability(List<PriceProbability> p, int index, AttachOrderBuilder side) {
                    if (index < p.size()) {
                        if (p.get(index) != null) {
                            side.setProbability(p.get(index));
                        } else {
                            Logger.err("Null(-> not parcelable) probability arrived from server for index = " + index);
                        }
                    } else {
                        Logger.err("no price probability comes from server for index=" + index);
                    }
                    return index + 1;
                }

                @Override
                public void onProbabilities(List<PriceProbability> p) {
                    // An empty response changes nothing. Otherwise the activity's updates are
                    // resumed after the probabilities are applied.
                    if (!p.isEmpty()) {
                        int index = 0;
                        if (profitTakerProbability == null) {
                            index = applyProbability(p, index, m_profitTakerSide);
                        }
                        if (stopLossProbability == null) {
                            applyProbability(p, index, m_stopLossSide);
                        }
                        LorreVikActivity activity = (LorreVikActivity) LorreVikSubscription.this.getActivity();
                        if (activity != null) {
                            activity.resumeUpdates();
                        }
                    } else {
                        Logger.err("IPriceProbabilityProcessor.onProbabilities: no probabilities comes from server");
                    }
                }
            }, gatewayId, timoutTime, priceTokens);
        }
    }
}
