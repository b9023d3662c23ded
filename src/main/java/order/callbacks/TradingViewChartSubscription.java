/*
 * Connects a chart web app to the native chart and order layer. Messages from the web app enter
 * preProcessCustomSentData and are dispatched by their "action" name. History requests build a
 * TimeSeriesKey and ask the bound ChartCallbacks for data; the results return through the listener
 * from createChartListener into onBitmapReady and go back as md_history or md_update JSON. Cancel
 * and modify requests look the order up in the orders model, check login and order status, and
 * either show a confirmation prompt that leads to OrderCancelHelper or hand the new price to the
 * activity's OrderCallback. bindChartSubscription must run before any message arrives, because
 * most handlers read chartSubscription. The nested TradingViewUrlLogic builds the web app URL from
 * the current time series key and contract.
 */
package order.callbacks;

import android.content.DialogInterface;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import app.contract.SecurityType;
import app.navigation.ServiceLocator;
import app.orders.table.OrderRow;
import app.orders.table.OrdersModel;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.contractdetails.OptionFlagHelper;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ChartTimeZoneType;
import atws.shared.activity.orders.OrderCancelHelper;
import atws.shared.app.Analytics;
import atws.shared.chart.ChartData;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.TimeSeriesResponse;
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.Base64Codec;
import atws.shared.chart.RequestBundles;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.web.WebAppContext;

import chart.ChartGraph;

import control.LastPriceInfo;
import control.PriceRule;
import control.Record;
import control.ControlRegistry;

import fields.FieldDefs;

import history.StudiesConvertRequest;
import history.TimeSeriesPan;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import login.LoginManager;

import fix.message.ServerResponse;

import orders.OrderInfo;
import orders.OrderListener;
import orders.OrdersRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import resources.ResourceStrings;

import ssoserver.RestWebAppSsoParamsMgr;

import common.StringUtils;

import rows.RowSet;
import rows.TableRow;

import chart.ChartSettings;
import chartdata.ChartTick;
import chartdata.ChartType;
import chartdata.TickSeries;
import chartdata.TimeSeriesKey;

import utils.BaseUrlBuilder;
import utils.FeaturesHelper;
import utils.JsonExtensionsKt;
import utils.Logger;
import utils.NumberUtils;
import utils.TaggedLogger;

import melneno.WebDrivenRequest;
import melneno.RestWebAppName;
import melneno.WebDrivenCommand;
import melneno.WebDrivenUtils;

/**
 * Trading View chart web app subscription: answers the web app's requests for symbol data,
 * market data history and updates, indicators, chart settings and live orders.
 */
public class TradingViewChartSubscription extends RestWebAppSubscription {

    /**
     * Static, so the missing-side analytics event in buildOrdersJson2 is reported at most once for
     * all instances; nothing in this class resets it.
     */
    private static boolean analyticsReported;

    /**
     * Formats the first tick's time as year-month-day, a dash, then 24-hour time. onBitmapReady
     * compares these strings to tell a new history from an update of the same series, so only the
     * text matters here, not the time zone.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.ENGLISH);

    private static final TaggedLogger logger = new TaggedLogger("TvChart: ");

    /**
     * Read once, when the class is initialised: true when settings exist and the network is not
     * public. TradingViewUrlLogic uses it to choose which fixed web app location to load.
     */
    public static boolean useNightlyUrl = !checkStorageUnavailable();

    /**
     * True when no settings instance exists or the network is public. The URL logic also uses it
     * for isReleaseBuild and, negated, for debug mode.
     */
    private static boolean checkStorageUnavailable() {
        return PersistentSettings.instance == null || PersistentSettings.instance.isPublicNetwork();
    }

    /**
     * True only while resubscribe runs its super call, so that handleRequest forces the web app to
     * reload during that window.
     */
    private boolean inResubscribe;
    private ChartCallbacks chartSubscription;
    /**
     * The key of the most recent history request, including backward pans; onBitmapReady accepts
     * data for this key or for initialTimeSeriesKey.
     */
    private TimeSeriesKey timeSeriesKey;
    /**
     * Replaced only by requests with direction 0, so it keeps the first view of the chart;
     * onReconnected requests it again.
     */
    private TimeSeriesKey initialTimeSeriesKey;
    /**
     * Interval text from the last get_md_update; it is sent once as "itvl" in static_data.
     */
    private String resolution;
    /**
     * True from a history request until the next accepted data or error, so that reply goes out as
     * md_history and not as md_update.
     */
    private boolean pendingSnapshot;

    private String sentSymbol; // last sent symbol in market update action
    private String sentInterval; // last sent interval in market update action
    /**
     * Set to null in resubscribe, so the first data after a reload is never mistaken for an update
     * of the old series.
     */
    private String startTimeStr; // The last graph startTime

    /**
     * Both ids are sent back unchanged so the web app can match replies to requests; a zero
     * marketUpdateRequestId means the web app has not asked for updates yet, and processUpdateTick
     * stays silent until it does.
     */
    private int mdHistoryRequestId;
    private int marketUpdateRequestId;

    private final ActionHelper.LoadingGuard updateTimer = new ActionHelper.LoadingGuard(true);
    /**
     * showErrorMessage shows messages through this helper, for example cancel failures reported by
     * OrderCancelHelper.
     */
    private final ActionHelper.ReloadFlag errorDialogs = new ActionHelper.ReloadFlag();
    private final CancelOrderPrompt cancelOrderPrompt = new CancelOrderPrompt();

    /**
     * Stays -1 until subscribe_orders brings a nonzero id; buildOrdersJson2 sends whatever value
     * it holds as "requestID".
     */
    private int ordersRequestId = -1;
    /**
     * Set by processSubscribeOrders when chart trading is supported; onOrdersModelChanged and
     * preBind push orders only while it is true, and nothing in this class clears it.
     */
    private boolean ordersRequested;
    /**
     * A single Runnable instance, so the addListener calls and the removeListener call in
     * unregisterOrdersCallback refer to the same listener object.
     */
    private final Runnable ordersCallback = () -> onOrdersModelChanged();
    /**
     * Ids (as Long) of orders that were already done when the web app subscribed; buildOrdersJson2
     * skips them. The list only grows.
     */
    private final List doneOrderIds = new ArrayList();

    public TradingViewChartSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext mainAppContext) {
        super(subscriptionKey, mainAppContext);
    }

    public void clearPendingUpdates() {
        updateTimer.reset();
    }

    public void requestRefresh() {
        // The guard marks the refresh as pending until reset drops it.
        updateTimer.start();
    }

    /**
     * Each of the eight known actions is handled here and returns null; any other action is logged
     * and handed to the parent class.
     */
    @Override
    public String preProcessCustomSentData(JSONObject rawMessage, String action) throws JSONException {
        logger.log("TradingViewChartWebAppSubscription.preProcessCustomSentData action=" + action + "; rawMessage=" + rawMessage);
        if (StringUtils.isEqual(action, "get_symbol_data")) {
            return processGetSymbolData(rawMessage);
        } else if (StringUtils.isEqual(action, "get_md_history")) {
            return processGetMdHistory(rawMessage);
        } else if (StringUtils.isEqual(action, "get_md_update")) {
            return processGetMarketUpdate(rawMessage);
        } else if (StringUtils.isEqual(action, "get_indicators")) {
            return processGetIndicators(rawMessage);
        } else if (StringUtils.isEqual(action, "save_chart_settings")) {
            return processSaveChartSettings(rawMessage);
        } else if (StringUtils.isEqual(action, "subscribe_orders")) {
            return processSubscribeOrders(rawMessage);
        } else if (StringUtils.isEqual(action, "cancel_order")) {
            return processCancelOrder(rawMessage);
        } else if (StringUtils.isEqual(action, "modify_order")) {
            return processModifyOrder(rawMessage);
        } else {
            logger.warning("TradingViewChartWebAppSubscription.preProcessCustomSentData unsupported action=" + action + "; rawMessage=" + rawMessage);
            return super.preProcessCustomSentData(rawMessage, action);
        }
    }

    /**
     * {"action":"get_md_update",
     * "data":{"requestID":1,
     * "resolution":"d"}}
     */
    private String processGetMarketUpdate(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processGetMarketUpdateAction rawMessage=" + rawMessage);
        JSONObject dataJson = rawMessage.optJSONObject("data");
        if (dataJson != null) {
            int newTimestampRequestId = dataJson.optInt("requestID");
            if (newTimestampRequestId != 0) {
                marketUpdateRequestId = newTimestampRequestId;
            }
            resolution = dataJson.optString("resolution");
            sentSymbol = null;
            sentInterval = null;
        }
        return null;
    }

    /**
     * Runs from the orders model listener whenever the model changes; orders are pushed only after
     * the web app has subscribed.
     */
    private void onOrdersModelChanged() {
        int rowsSize = chartSubscription.getOrdersModel().getRows().size();
        logger.log("onOrdersModelCallback ordersRequestedByWebApp=" + ordersRequested + "; ordersModel.size=" + rowsSize);
        if (ordersRequested) {
            sendOrdersJson("ordersCallback: ");
        }
    }

    /**
     * {"action":"md_history",
     * "data":{"bar":"1 min",
     * "direction":-1,      // 0, -1, 1
     * "first_request": 1,    // if 1 - "direction" is ignored
     * "period":"1 min",
     * "requestID":1,
     * "multiplier": 0,
     * "outside_rth": false,
     * "totalBars":39}}
     */
    private String processGetMdHistory(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processGetMdHistoryAction rawMessage=" + rawMessage);
        int requestID = 0;
        String period = "1y";
        String bar = "1d";
        int direction = 0;
        int totalBars = 100;
        boolean outsideRth = false;
        int multiplier = 0;
        JSONObject dataJson = rawMessage.optJSONObject("data");
        if (dataJson != null) {
            requestID = dataJson.optInt("requestID");
            if (requestID != 0) {
                mdHistoryRequestId = requestID;
            }
            String placeholderPeriod = dataJson.optString("period");
            if (StringUtils.isNotEmpty(placeholderPeriod)) {
                period = placeholderPeriod;
            }
            String placeHolderBar = dataJson.optString("bar");
            if (StringUtils.isNotEmpty(placeHolderBar)) {
                bar = placeHolderBar;
            }
            // optInt returns 0 for a missing or non-numeric value, so such requests count as a
            // non-panning load.
            direction = dataJson.optInt("direction");
            int placeHolderFirstRequest = dataJson.optInt("first_request");
            if (placeHolderFirstRequest == 1) { // first request ignores "direction"
                direction = 0;
            }

            // Both a missing value and an explicit 0 become 100 bars; negative values pass through
            // unchanged.
            totalBars = dataJson.optInt("totalBars");
            if (totalBars == 0) {
                totalBars = 100;
            }
            multiplier = dataJson.optInt("multiplier");
            if (multiplier == 0) {
                multiplier = 0;
            }

            outsideRth = dataJson.optBoolean("outside_rth", false);
        }

        TimeSeriesKey key = buildTimeSeriesKey(period, bar, direction, totalBars, outsideRth, multiplier);
        // Backward pans (direction -1) and direction 1 leave the initial key alone, so a reconnect
        // restores the first view and not a panned one.
        if (direction == 0) {
            initialTimeSeriesKey = key;
        }
        timeSeriesKey = key; // next md_update will use it
        logger.log(" request chart TimeSeriesKey=" + key);
        // Must be set before requestTimeSeries, in case data comes back right away; the next
        // matching data is then sent as md_history with the price display rule.
        pendingSnapshot = true;
        chartSubscription.requestTimeSeries(key, false);
        return null;
    }

    /**
     * {"action":"save_chart_settings",
     * "data":{"last_bar_size":"1 min",
     * "last_chart_type":"LINE",    // CANDLE, BAR, LINE
     * "last_time_period":"",
     * "outside_rth":false,
     * "time_zone":...}
     */
    private String processSaveChartSettings(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processSaveChartSettingsAction rawMessage=" + rawMessage);

        JSONObject dataJson = rawMessage.optJSONObject("data");
        if (dataJson != null) {
            try {
                String lastChartType = dataJson.optString("last_chart_type");
                String lastTimePeriod = dataJson.optString("last_time_period");
                String lastBarSize = dataJson.optString("last_bar_size");
                Boolean outsideRth = null;
                if (dataJson.has("outside_rth")) {
                    outsideRth = dataJson.getBoolean("outside_rth");
                }
                String timeZone = null;
                if (dataJson.has("time_zone")) {
                    timeZone = dataJson.getString("time_zone");
                }
                logger.log("processSaveChartSettingsAction: lastChartType=" + lastChartType + "; lastBarSize=" + lastBarSize + "; lastTimePeriod=" + lastTimePeriod + "; outsideRth=" + outsideRth);
                ChartType chartType = ChartType.fromName(lastChartType.toUpperCase(Locale.ENGLISH));
                if (chartType != null) {
                    PersistentSettings.instance.setChartType(chartType.getCode());
                }
                if (StringUtils.isNotEmpty(lastTimePeriod)) {
                    PersistentSettings.instance.setChartPeriod(lastTimePeriod);
                    PersistentSettings.instance.setChartBarSize(null);
                }
                if (StringUtils.isNotEmpty(lastBarSize)) {
                    PersistentSettings.instance.setChartBarSize(lastBarSize);
                    PersistentSettings.instance.setChartPeriod(null);
                }
                if (outsideRth != null) {
                    PersistentSettings.instance.setChartOrth(outsideRth);
                }
                if (timeZone != null) {
                    PersistentState state = UserPersistentStorage.getStorageApi();
                    if (state != null) {
                        ChartTimeZoneType chartTimeZoneType = ChartTimeZoneType.getByWebAppUrlParamValueName(timeZone);
                        if (chartTimeZoneType != null) {
                            state.setChartTimeZoneTypeId(chartTimeZoneType.getId());
                        }
                    }
                }
            } catch (JSONException e) {
                logger.error("processSaveChartSettingsAction error: " + e, e);
            }
        }

        return null;
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new TradingViewUrlLogic(this);
    }

    /**
     * {"action":"subscribe_orders",
     * "data":{"requestID":1}
     * }
     */
    private String processSubscribeOrders(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processSubscribeOrdersAction rawMessage=" + rawMessage);
        JSONObject dataJson = rawMessage.optJSONObject("data");
        if (dataJson != null) {
            int newOrdersRequestId = dataJson.optInt("requestID");
            if (newOrdersRequestId != 0) {
                ordersRequestId = newOrdersRequestId;
            }
        }
        Record contract = (Record) chartSubscription.getContract();
        if (RequestBundles.isChartTraderSupported(contract)) {
            ordersRequested = true;
            saveDoneSnapshotOrders();
            sendOrdersJson("processSubscribeOrdersAction: ");
        } else {
            logger.err("processSubscribeOrdersAction: subscribe ignored - chartTrader not Supported for " + contract);
        }
        return null;
    }

    /**
     * Every row is cast to OrderRow. Rows without an order are skipped, and contains() keeps an id
     * from being added twice when subscribe_orders is repeated.
     */
    private void saveDoneSnapshotOrders() {
        OrdersModel ordersModel = chartSubscription.getOrdersModel();
        if (ordersModel != null) {
            RowSet rowSet = ordersModel.getRows();
            int rowsSize = rowSet.size();
            logger.log("saveDoneSnapshotOrders: ordersModel.size=" + rowsSize);
            for (int i = 0; i < rowsSize; i++) {
                TableRow tableRow = rowSet.getRow(i);
                logger.log(" tableRow[" + i + "]=" + tableRow);
                OrderRow orderRow = (OrderRow) tableRow;
                OrderInfo orderRecord = orderRow.getOrder();
                logger.log("  orderRecord=" + orderRecord);
                if (orderRecord != null) {
                    Long id = (Long) orderRecord.getId();
                    String orderStatus = orderRecord.getStatus();
                    logger.log("   id=" + id + "; orderStatus=" + orderStatus);
                    if (OrderStatus.orderDone(orderStatus)) {
                        if (!doneOrderIds.contains(id)) {
                            doneOrderIds.add(id);
                            logger.log(" added to doneSnapshotOrders: " + orderRecord.getDescription());
                        }
                    }
                }
            }
            logger.log(" doneSnapshotOrders.size=" + doneOrderIds.size() + ": " + doneOrderIds);
        } else {
            logger.err("saveDoneSnapshotOrders ignored: null ordersModel");
        }
    }

    /**
     * After the activity binds again, this listens to the orders model once more and pushes the
     * current list at once, if the web app had already subscribed.
     */
    @Override
    public void preBind(ActivityCallbacks activityCallback) {
        super.preBind(activityCallback);
        if (ordersRequested) {
            OrdersModel ordersModel = chartSubscription.getOrdersModel();
            if (ordersModel != null) {
                ordersModel.addListener(ordersCallback);
                sendOrdersJson("preBind: ");
            }
        }
    }

    /**
     * Drops the current series and asks again for the first view. pendingSnapshot is not set here,
     * so the returned data reaches onBitmapReady as an update; it is accepted because it matches
     * initialTimeSeriesKey.
     */
    @Override
    public void onReconnected() {
        super.onReconnected();
        if (initialTimeSeriesKey != null) {
            chartSubscription.unsubscribeTimeSeries();
            chartSubscription.requestTimeSeries(initialTimeSeriesKey, false);
        }
    }

    /**
     * A null payload, which occurs when the subscription or model is missing or JSON building
     * fails, sends nothing.
     */
    private void sendOrdersJson(String logPrefix) {
        JSONObject ordersJson = buildOrdersJson2();
        logger.log(logPrefix + " sendOrdersJson: " + ordersJson);
        if (ordersJson != null) {
            boolean success = directSendMessageToWebApp(ordersJson.toString());
            logger.log(" directSendMessageToWebApp success=" + success);
        }
    }

    @Override
    public void onPageLoaded(String url, Integer status) {
        logger.log("TradingViewChartWebAppSubscription.onPageLoaded url=" + url);
        super.onPageLoaded(url, status);
    }

    /**
     * Must run before any web app message is handled, since nearly every handler dereferences
     * chartSubscription. It also registers the orders listener when a model exists.
     */
    public void bindChartSubscription(ChartCallbacks chartSubscription) {
        this.chartSubscription = chartSubscription;
        OrdersModel ordersModel = chartSubscription.getOrdersModel();
        if (ordersModel != null) {
            ordersModel.addListener(ordersCallback);
        }
    }

    public void showErrorMessage(final String message) {
        errorDialogs.show(message);
    }

    @Override
    public boolean shouldHandleMessage(int errorCode, String errorString) {
        logger.err("TradingViewChartWebAppSubscription.errorHandle errorCode=" + errorCode + "; message=" + errorString);
        return super.shouldHandleMessage(errorCode, errorString);
    }

    /**
     * While resubscribing, the request is marked for a forced reload before the parent class
     * handles it.
     */
    @Override
    public boolean handleRequest(WebDrivenRequest webAppRemoteUrl) {
        logger.log("TradingViewChartWebAppSubscription.loadWebApp m_inResubscribe=" + inResubscribe + "; webAppRemoteUrl=" + webAppRemoteUrl);
        if (inResubscribe) {
            webAppRemoteUrl.setForceReload(true);
        }
        return super.handleRequest(webAppRemoteUrl);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.TRADING_VIEW_CHART;
    }

    /**
     * {"data":{"requestID":1,"orders":[{"qty":3,"id":"1741381053","side":"SELL","orderDesc":"...","conid":1,"price":720.0}]},"action":"subscribe_orders"}
     *
     * @return JSONObject with serialised Orders of current contract
     */
    private JSONObject buildOrdersJson2() {
        final boolean isFxPortfolio = FeaturesHelper.instance().isTradingView2Enabled();

        if (chartSubscription != null) {
            OrdersModel ordersModel = chartSubscription.getOrdersModel();
            if (ordersModel != null) {
                RowSet rowSet = ordersModel.getRows();
                int rowsSize = rowSet.size();
                PriceRule priceRule = null;
                if (!isFxPortfolio) {
                    priceRule = chartSubscription.getPriceRule();
                    if (priceRule == null) {
                        logger.warning("Subscription: buildOrdersJson(): PriceRule is null. It could happen if ChartSubscription.subscribeToChart() -> subscribeTimeSeries() ~~> TimeSeriesDataProcessor.onTimeSeriesDataReceived(...) is not called yet.");
                    }
                }
                Record contract = (Record) chartSubscription.getContract();
                try {
                    logger.log("buildOrdersJson: ordersModel.size=" + rowsSize);

                    JSONArray arrayOrders = new JSONArray();

                    for (int i = 0; i < rowsSize; i++) {
                        TableRow tableRow = rowSet.getRow(i);
                        logger.log(" tableRow[" + i + "]=" + tableRow);
                        OrderRow orderRow = (OrderRow) tableRow;
                        OrderInfo orderRecord = orderRow.getOrder();
                        if (orderRecord != null) {
                            logger.log("  orderRecord=" + orderRecord);
                            ConidExchange conidExchange = orderRecord.getConidEx();
                            // Orders with no ConidExchange are treated as belonging to another
                            // contract and are skipped.
                            if (conidExchange == null || contract.conidExchange().getConid() != conidExchange.getConid()) {
                                logger.log("  ignore Attached order for another symbol " + orderRecord.getDescription());
                                continue;
                            }

                            // orders done at subscription time are not sent
                            Long id = (Long) orderRecord.getId();
                            if (doneOrderIds.contains(id)) {
                                logger.log("  ignore snapshot time DONE order " + orderRecord.getDescription());
                                continue;
                            }

                            String orderStatus = orderRecord.getStatus();
                            if (StringUtils.isEqual(OrderStatus.CANCELLED.getId(), orderStatus)) {
                                logger.log("  ignore cancelled order " + orderRecord.getDescription());
                                continue;
                            }
                            if (StringUtils.isEqual(OrderStatus.FILLED.getId(), orderStatus)) {
                                logger.log("  ignore filled order " + orderRecord.getDescription());
                                continue;
                            }

                            String dominantPriceString = orderRecord.getDominantPrice();
                            // orders without dominant price are not sent
                            if (StringUtils.isEmpty(dominantPriceString)) {
                                logger.log("  ignore order without dominant price " + orderRecord.getDescription());
                                continue;
                            }
                            String description = orderRecord.getDescription();

                            // Only the first character of the side code is sent as "side"; an
                            // empty or null code leaves side null.
                            Character side = StringUtils.isNotEmpty(orderRecord.getSideCode()) ? orderRecord.getSideCode().charAt(0) : null;
                            if (side == null) {
                                logger.critical("Error: orderRecord without side: " + orderRecord, true);
                                if (!analyticsReported) {
                                    reportMissingOrderSide(orderRecord);
                                    analyticsReported = true;
                                }
                            } else {
                                Number qty = orderRecord.getQuantity();

                                JSONObject orderJson = new JSONObject();
                                orderJson.put("id", id.toString());
                                orderJson.put("qty", qty);
                                orderJson.put("side", side.toString());
                                orderJson.put("orderDesc", description);
                                orderJson.put("conid", conidExchange.getConid());

                                if (StringUtils.isNotEmpty(dominantPriceString)) {
                                    if (isFxPortfolio) {
                                        orderJson.put("price", dominantPriceString);
                                    } else {
                                        // Double.MAX_VALUE marks an unparsed price; it is never
                                        // sent.
                                        double price = Double.MAX_VALUE;
                                        if (priceRule != null) {
                                            LastPriceInfo parsed = priceRule.parsePrice(dominantPriceString);
                                            price = parsed != null ? parsed.getPrice() : Double.MAX_VALUE;
                                            if (price != Double.MAX_VALUE) {
                                                orderJson.put("price", price);
                                            } else {
                                                logger.err("Subscription: buildOrdersJson(): OrderRecord(id=" + id + ") has invalid dominantPrice:" + dominantPriceString);
                                            }
                                        } else {
                                            logger.warning("Subscription: buildOrdersJson(): PriceRule is null. Fallback to Double.parseDouble(dominantPriceString)");
                                            try {
                                                price = Double.parseDouble(dominantPriceString);
                                            } catch (NumberFormatException e) {
                                                logger.logException(e);
                                                price = Double.NaN;
                                            }
                                            if (!Double.isNaN(price)) {
                                                orderJson.put("price", price);
                                            } else {
                                                logger.err("Subscription: buildOrdersJson(): OrderRecord(id=" + id + ") has invalid dominantPrice:" + dominantPriceString);
                                            }
                                        }
                                    }
                                } else {
                                    logger.err("Subscription: buildOrdersJson(): OrderRecord(id=" + id + ") does not have dominantPrice:" + dominantPriceString);
                                }
                                arrayOrders.put(orderJson);
                            }
                        }
                    }
                    // requestID is -1 if the web app subscribed without a nonzero id.
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("requestID", ordersRequestId);
                    dataJson.put("orders", arrayOrders);

                    JSONObject ordersJson = new JSONObject();
                    ordersJson.put("action", "subscribe_orders");
                    ordersJson.put("data", dataJson);
                    logger.log(" buildOrdersJson json for webapp=" + ordersJson);
                    return ordersJson;
                } catch (JSONException e) {
                    logger.error("error in buildOrdersJson: " + e, e);
                }
            } else {
                logger.err("Subscription: buildOrdersJson() is ignored. ContractLiveOrdersTableModel is null.");
            }
        } else {
            logger.err("Subscription: buildOrdersJson() is ignored. ChartSubscription is null.");
        }
        return null;
    }

    @Override
    public boolean directSendMessageToWebApp(String data) {
        logger.log("TradingViewChartWebAppSubscription.directSendMessageToWebApp data=" + data);
        return super.directSendMessageToWebApp(data);
    }

    /**
     * {"action":"cancel_order",
     * "data":{"orderId":"1656715341"}}
     *
     * @param orderIdStr
     */
    private void cancelOrder(String orderIdStr) {
        logger.log("cancelOrder requested for orderIdStr=" + orderIdStr);
        long orderId = parseOrderId("onModifyOrder", orderIdStr);
        if (orderId == -1)
            return;

        if (!ControlRegistry.getInstance().isLoggedIn()) {
            logger.err("cancelOrder: ignored - not logged in");
            return;
        }

        if (ServiceLocator.getAppState().isReadOnly()) {
            // the order can't be cancelled in this mode - just refresh the app
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity instanceof OrderCallback) {
                ((OrderCallback) baseActivity).onRefresh();
            }
            return;
        }

        OrdersModel ordersModel = chartSubscription.getOrdersModel();
        if (ordersModel == null) {
            logger.err("cancelOrder ignored: null ordersModel");
            return;
        }

        OrderInfo orderRecord = findOrderById(orderId, ordersModel);
        logger.log(" order=" + orderRecord);
        if (orderRecord != null) {
            logger.log("  accountStr=" + orderRecord.getAccount());
            String orderStatus = orderRecord.getStatus();
            logger.log("  orderStatus=" + orderStatus);
            if (OrderStatus.cancellationAllowed(orderStatus)) {
                cancelOrderPrompt.prompt(orderRecord);
            } else {
                logger.err("cancelOrder: cancelation not Allowed for orderStatus=" + orderStatus);
            }
        } else {
            logger.err("cancelOrder: unknown order with orderId=" + orderIdStr);
        }
    }

    /**
     * confirmCancelOrder gets the account to cancel on through this method.
     */
    public ControlRegistry getControlSingleton() {
        return ControlRegistry.getInstance();
    }

    /**
     * Rewrites a price string through the chart's price rule as Double.toString of the parsed
     * value; if the rule parses "868.0000" to 868, the result is "868.0". Empty input, or no rule
     * yet, returns the input unchanged.
     */
    public String normalizePrice(String price) {
        if (StringUtils.isNotEmpty(price)) {
            PriceRule priceRule = chartSubscription.getPriceRule();
            if (priceRule != null) {
                return Double.toString(priceRule.parse(price).value());
            }
        }
        return price;
    }

    /**
     * Only onDataReceived does any work: it forwards every result to onBitmapReady, which filters
     * by key. The width is fixed at 1, and each getChartHeight call returns the next value of a
     * counter starting at 1. Errors, touches and events are ignored, and no chart settings are
     * supplied.
     */
    public ChartEventListener createChartListener() {
        return new ChartEventListener() {
            private int nextId = 1;

            @Override
            public int getChartWidth() {
                return 1;
            }

            @Override
            public int getChartHeight() {
                return nextId++;
            }

            @Override
            public void onDataError(String error, TimeSeriesKey key) {
            }

            @Override
            public void onDataReceived(TimeSeriesKey key, TimeSeriesResponse input) {
                onBitmapReady(key, input);
            }

            @Override
            public boolean handleEvent(ConidExchange conid) {
                return false;
            }

            @Override
            public Base64Codec getChartSettings() {
                return null;
            }

            @Override
            public void onTraderLineTouched(ChartTraderLine traderLine, MotionEvent me) {
            }
        };
    }

    /**
     * Merges the message's "data" keys into the JSON already stored under the settings key and
     * skips "requestID". Example: stored {"a":1,"b":2} and data {"b":3,"requestID":7} give
     * {"a":1,"b":3}. Keys absent from the message are kept. A missing "data" object or malformed
     * stored JSON throws JSONException to the caller, and an empty storage key saves nothing.
     */
    @Override
    public String processSaveSettingsLocal(JSONObject rawMessage) throws JSONException {
        String storageKey = getSettingsStorageKey();
        logger.log("processSaveSettingsLocal storageKey=" + storageKey);
        if (StringUtils.isNotEmpty(storageKey)) {
            String savedSettings = PersistentSettings.instance.getString(storageKey, null);
            JSONObject settingsJson;
            if (StringUtils.isNotEmpty(savedSettings)) {
                settingsJson = new JSONObject(savedSettings);
            } else {
                settingsJson = new JSONObject();
            }
            JSONObject dataJson = rawMessage.getJSONObject("data");
            logger.log("  dataJson=" + dataJson);
            Iterator<String> keys = dataJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (StringUtils.isEqual(key, "requestID")) {
                    continue;
                }
                settingsJson.put(key, dataJson.get(key));
            }
            logger.log("  updated settingsJson=" + settingsJson);
            String settings = settingsJson.toString();
            PersistentSettings.instance.putString(storageKey, settings);
        }
        return null;
    }

    /**
     * {"data":
     * {"symbol_data":
     * {"sym": "...",          // underlying symbol
     * "sym_des": "...",      // symbol description
     * "sym_type": "stock",   // futures, index, stock, forex, option, spread, cfd or the security type code
     * "exch": "...",
     * "list_exch": "...",
     * "currency": "USD",
     * "industry": "...",     // optional
     * "sector": "...",       // optional
     * "minmov": 1,
     * "minmov2": "...",      // optional
     * "fractional": "true",  // optional
     * "pricescale": 100,     // optional
     * "allowed_bar_size": ["1 min","2 mins", "1 day"],
     * "allowed_time_period": ["1d","1w", "5d"],
     * "outside_rth":true/false
     * }},
     * "action":"symbol_data"}
     */
    private String processGetSymbolData(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processGetSymbolDataAction rawMessage=" + rawMessage);

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity instanceof OrderCallback) {
            ((OrderCallback) baseActivity).onCancel();
        }

        Record contract = (Record) chartSubscription.getContract();

        CommissionInfo commissionInfo = contract.getCommissionInfo();
        String underlying = commissionInfo.getUnderlying();
        String companyName = commissionInfo.getCompanyName();
        String listingExchange = commissionInfo.getListingExchange();
        String description = commissionInfo.getDescription();
        String industry = commissionInfo.getIndustry();
        String category = commissionInfo.getCategory();
        String secType = contract.getSecType();

        SecurityType security = SecurityType.fromCode(secType);
        String symbolType = getSymbolTypeName(security);
        String currency = contract.getCurrency();
        String priceScale = String.valueOf(contract.getPriceScale());
        String minMov = contract.getMinMove();
        String minMov2 = contract.getMinMove2();
        String directedExchange = contract.getDirectedExchange();

        ConidExchange conidEx = contract.conidExchange();

        // directed exchange if known, else the conid's exchange, else the listing exchange
        String exchange;
        if (StringUtils.isNotEmpty(directedExchange)) {
            exchange = directedExchange;
        } else {
            String name = conidEx.getExchange();
            if (StringUtils.isNotEmpty(name)) {
                exchange = name;
            } else {
                exchange = listingExchange;
            }
        }

        String symbolDescription = getSymbolDescription(contract, security, commissionInfo);

        logger.log("underlying=" + underlying + "; description=" + description + "; companyName=" + companyName + "; listingExchange=" + listingExchange + "; industry=" + industry + "; category=" + category + "; secType=" + secType + "; currency=" + currency + "; priceScale=" + priceScale + "; minMov=" + minMov + "; minMov2=" + minMov2 + "; directedExchange=" + directedExchange + "; conidEx=" + conidEx + "; exchange=" + exchange + "; symbolDescription=" + symbolDescription);

        if (StringUtils.isEmpty(listingExchange)) {
            listingExchange = exchange;
        }

        // A price scale in scientific notation is rewritten with plain digits; for example "1E+2"
        // becomes "100". If it cannot be parsed, it is logged and sent unchanged.
        if (priceScale != null && priceScale.contains("E")) {
            try {
                String fix = new BigDecimal(priceScale).toPlainString();
                logger.warning("priceScale with E '" + priceScale + "'. Fixed to '" + fix + "'");
                priceScale = fix;
            } catch (Exception e) {
                logger.err("invalid priceScale = " + priceScale);
            }
        }

        try {
            JSONObject symbolDataJson = new JSONObject();
            symbolDataJson.put("sym", underlying);
            symbolDataJson.put("sym_des", symbolDescription);
            symbolDataJson.put("sym_type", symbolType);
            symbolDataJson.put("exch", exchange);
            symbolDataJson.put("list_exch", listingExchange);
            symbolDataJson.put("currency", currency);
            if (StringUtils.isNotEmpty(industry))
                symbolDataJson.put("industry", industry);
            if (StringUtils.isNotEmpty(category))
                symbolDataJson.put("sector", category);
            symbolDataJson.put("minmov", minMov);
            // Any non-empty minmov2 other than "0" also marks the symbol as fractional.
            if (StringUtils.isNotEmpty(minMov2)) {
                symbolDataJson.put("minmov2", minMov2);
                if (!StringUtils.isEqual(minMov2, "0")) {
                    symbolDataJson.put("fractional", "true");
                }
            }
            if (StringUtils.isNotEmpty(priceScale)) {
                symbolDataJson.put("pricescale", priceScale);
            }
            JSONArray allowedBarSizes = new JSONArray();
            ChartSettings chartSettings = contract.getChartSettings();
            List allowedBarSizeList = chartSettings.getBarSizes(secType);
            logger.log("allowedBarSizes=" + allowedBarSizeList);
            for (String allowedBarSize : (List<String>) allowedBarSizeList) {
                allowedBarSizes.put(allowedBarSize);
            }
            symbolDataJson.put("allowed_bar_size", allowedBarSizes);
            JSONArray allowedTimePeriods = new JSONArray();
            List allowedTimePeriodList = chartSettings.getTimePeriods(secType);
            logger.log("allowedTimePeriods=" + allowedTimePeriodList);
            for (String allowedTimePeriod : (List<String>) allowedTimePeriodList) {
                allowedTimePeriods.put(allowedTimePeriod);
            }
            symbolDataJson.put("allowed_time_period", allowedTimePeriods);
            boolean outsideRth = chartSettings.supportsExtendedHours();
            // Sent as the string "true" or "false", not as a JSON boolean.
            symbolDataJson.put("outside_rth", Boolean.toString(outsideRth));

            JSONObject dataJson = new JSONObject();
            dataJson.put("symbol_data", symbolDataJson);

            JSONObject rstJson = new JSONObject();
            rstJson.put("action", "symbol_data");
            rstJson.put("data", dataJson);
            logger.log(" symbol_data json for webapp=" + rstJson);
            boolean success = sendJsonToWebApp(rstJson);
            logger.log("  directSendMessageToWebApp success=" + success);
        } catch (JSONException e) {
            logger.error("symbol_data error: " + e, e);
        }
        return null;
    }

    /**
     * {"action":"modify_order",
     * "data":{"orderId":"1656715701","price":"868.0000"}}
     */
    private String processModifyOrder(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processModifyOrderAction rawMessage=" + rawMessage);
        JSONObject dataJson = rawMessage.optJSONObject("data");
        if (dataJson != null) {
            String orderIdStr = dataJson.optString("orderId");
            if (StringUtils.isNotEmpty(orderIdStr)) {
                String priceStr = JsonExtensionsKt.getStringOrNull(dataJson, "price");
                modifyOrder(orderIdStr, priceStr != null ? NumberUtils.toDouble(priceStr) : null);
            }
        }
        return null;
    }

    /**
     * A non-empty pending reference holds the failure text and opens an error dialog; otherwise a
     * refresh is requested. In both cases the order list is pushed again on the UI thread, so the
     * web app redraws its order lines.
     */
    private void onOrderCancelledFromDialog(OrdersRequest confirmation) {
        logger.log("onOrderCancelled confirmation=" + confirmation);

        String cancelledOrderId = confirmation.getSecondRef();
        String failureList = confirmation.getPendingRef();
        logger.log("onOrderCancelled: " + cancelledOrderId + ", failureList=" + failureList);

        if (StringUtils.isNotEmpty(failureList)) {
            showErrorMessage(failureList);
        } else {
            requestRefresh();
        }

        postOnUiThread(() -> notifyOrderCancelled());
    }

    /**
     * Maps the seven listed security types to the web app's names; any other type is sent as its
     * own security type code.
     */
    private String getSymbolTypeName(SecurityType security) {
        String symbolType;
        if (security == SecurityType.STOCK) {
            symbolType = "stock";
        } else if (security == SecurityType.OPTION) {
            symbolType = "option";
        } else if (security == SecurityType.INDEX) {
            symbolType = "index";
        } else if (security == SecurityType.FOREX) {
            symbolType = "forex";
        } else if (security == SecurityType.FUTURE) {
            symbolType = "futures";
        } else if (security == SecurityType.BAG) {
            symbolType = "spread";
        } else if (security == SecurityType.CFD) {
            symbolType = "cfd";
        } else {
            symbolType = security.getCode();
        }
        return symbolType;
    }

    /**
     * Derivatives, warrants, structured products and CFDs use "longName suffix". Futures use
     * "underlying longName", so underlying U and long name L give "U L". Forex uses the long name
     * alone, and every other type uses the underlying.
     */
    private String getSymbolDescription(Record contract, SecurityType security, CommissionInfo commissionInfo) {

        String symbolDescription;
        if (security == SecurityType.FUTURE_OPTION || security == SecurityType.OPTION || security == SecurityType.WARRANT || security == SecurityType.STRUCTURED_PRODUCT || security == SecurityType.CFD) {
            String suffix = contract.getSuffix();
            String longName = contract.getLongName();
            symbolDescription = longName + " " + suffix;
        } else if (security == SecurityType.FUTURE) {
            String longName = contract.getLongName();
            String underlying = commissionInfo.getUnderlying();
            symbolDescription = underlying + " " + longName;
        } else if (security == SecurityType.FOREX) {
            symbolDescription = contract.getLongName();
        } else {
            symbolDescription = commissionInfo.getUnderlying();
        }
        return symbolDescription;
    }

    /**
     * Chooses between period mode and bar-size mode. Bar sizes count as selectable when there is
     * more than one, or when time periods are not supported. Period mode runs only when periods
     * are supported and the bar size is either not selectable or empty; since processGetMdHistory
     * always passes a non-empty bar, it reaches period mode only when bar sizes are not
     * selectable. Period mode swaps an unknown period for the last listed one, and the chart type
     * becomes LINE unless bars are selectable and supported for that period. Otherwise an unknown
     * bar size is swapped for the closest listed one and the period is dropped.
     */
    private TimeSeriesKey buildTimeSeriesKey(String timePeriod, String barSize, int direction, int totalBars, boolean outsideRth, int multiplier) {
        Record contract = (Record) chartSubscription.getContract();
        String secType = contract.getSecType();
        ChartSettings chartSettings = contract.getChartSettings();
        ChartType chartType = ChartType.BAR;
        List barSizeList = chartSettings.getBarSizes(secType);
        List timePeriodsList = chartSettings.getTimePeriods(secType);
        boolean timePeriodSupported = chartSettings.isTimePeriodSupported(secType);

        boolean barSizeSelectable = barSizeList.size() > 1 || !timePeriodSupported;
        if (timePeriodSupported && (!barSizeSelectable || !StringUtils.isNotEmpty(barSize))) {
            if (StringUtils.isEmpty(timePeriod) || !timePeriodsList.contains(timePeriod)) {
                timePeriod = (String) timePeriodsList.get(timePeriodsList.size() - 1);
            }
            if (!barSizeSelectable || !chartSettings.supportsBars(secType, timePeriod)) {
                chartType = ChartType.LINE;
            }
        } else {
            if (StringUtils.isEmpty(barSize) || !barSizeList.contains(barSize)) {
                barSize = ChartCallbacks.closestBarSize(barSize, barSizeList);
            }
            timePeriod = null;
        }
        String[] requestedDataType = (String[]) chartSettings.getDataTypeSet(secType).toArray(new String[0]);
        String timeSeriesPeriod = chartSettings.getTimeSeriesPeriod(secType);

        // Only direction -1 pans backward; both 0 and 1 request an unpanned series.
        TimeSeriesPan pan = direction == -1 ? TimeSeriesPan.BACKWARD : TimeSeriesPan.NONE;

        TimeSeriesKey timeSeriesKey = new TimeSeriesKey((ConidExchange) chartSubscription.key(), timeSeriesPeriod, timePeriod, barSize, chartType, requestedDataType, null, null, Boolean.valueOf(outsideRth), ChartCallbacks.getStudies(secType), pan);
        timeSeriesKey.setTotalBars(totalBars);
        // A zero or negative multiplier leaves the key's own multiplier untouched.
        if (multiplier > 0) {
            timeSeriesKey.setMultiplier(multiplier);
        }
        return timeSeriesKey;
    }

    /**
     * Forwards the studies field of the server reply to the web app as it is; if the field is
     * missing, the web app receives no indicators reply.
     */
    private void onStudiesConverted(ServerResponse serv) {
        logger.log("ConvertTradingViewStudiesMessage.response: message=" + serv);

        String json = FieldDefs.STUDIES.get(serv.getFields());
        logger.log(" json=" + json);
        if (json != null) {
            boolean success = directSendMessageToWebApp(json);
            logger.log("  directSendMessageToWebApp success=" + success);
        }
    }

    private void notifyOrderCancelled() {
        sendOrdersJson("processOrderCancelled: ");
    }

    /**
     * Login and order status are checked again, because either may have changed while the prompt
     * was open. The cancel host clears pending updates before it sends. Errors are shown in a
     * dialog, and the result goes to onOrderCancelledFromDialog. The cancel runs on the account
     * from the control registry.
     */
    private void confirmCancelOrder(OrderInfo orderRecord) {
        logger.log("onCancelOrderConfirmed for " + orderRecord);

        if (!ControlRegistry.getInstance().isLoggedIn()) {
            logger.err("onCancelOrderConfirmed: ignored - not logged in");
            return;
        }

        String orderStatus = orderRecord.getStatus();
        logger.log("  orderStatus=" + orderStatus);
        if (!OrderStatus.cancellationAllowed(orderStatus)) {
            logger.err("onCancelOrderConfirmed: cancelation not Allowed for orderStatus=" + orderStatus);
            return;
        }

        new OrderCancelHelper(
                new OrderCancelHelper.CancelHost() {
                    @Override
                    public void prepareCancel() {
                        clearPendingUpdates();
                    }

                    @Override
                    public OrderListener getOrderCallback() {
                        return new OrderListener() {
                            @Override
                            public void onError(String error) {
                                logger.err("OrderCancel fail(oid=" + orderRecord.getId() + "); reason=" + error);
                                showErrorMessage(error);
                            }

                            @Override
                            public void onResult(OrdersRequest confirmation) {
                                onOrderCancelledFromDialog(confirmation);
                            }
                        };
                    }

                    @Override
                    public boolean isCancelAllowed() {
                        return true;
                    }

                    @Override
                    public FragmentActivity getActivity2() {
                        return (FragmentActivity) TradingViewChartSubscription.this.getActivity();
                    }

                    @Override
                    public DialogInterface.OnDismissListener getDismissListener() {
                        return null;
                    }

                    @Override
                    public Runnable getCancelAction() {
                        return null;
                    }

                    @Override
                    public Long getOrderId() {
                        return (Long) orderRecord.getId();
                    }
                }
        ).startCancel(getControlSingleton().getAccount());
    }

    /**
     * Stops listening to orders model updates.
     */
    public void unregisterOrdersCallback() {
        OrdersModel ordersModel = chartSubscription.getOrdersModel();
        if (ordersModel != null) {
            ordersModel.removeListener(ordersCallback);
        }
    }

    /**
     * Uses the same parse, login, model and lookup checks as cancelOrder, but has no read-only
     * branch. A status that allows cancellation also allows the price change. The new price,
     * possibly null, goes to the activity's OrderCallback; if the activity does not implement it,
     * nothing happens.
     */
    private void modifyOrder(String orderIdStr, Double newPrice) {
        logger.log("modifyOrder orderIdStr=" + orderIdStr);

        long orderId = parseOrderId("onModifyOrder", orderIdStr);
        if (orderId == -1)
            return;

        if (!ControlRegistry.getInstance().isLoggedIn()) {
            logger.err("modifyOrder: ignored - not logged in");
            return;
        }

        OrdersModel ordersModel = chartSubscription.getOrdersModel();
        if (ordersModel == null) {
            logger.err("onModifyOrder ignored: null ordersModel");
            return;
        }

        OrderInfo orderRecord = findOrderById(orderId, ordersModel);
        logger.log(" order=" + orderRecord);
        if (orderRecord != null) {
            String orderStatus = orderRecord.getStatus();
            logger.log("  orderStatus=" + orderStatus);
            if (OrderStatus.cancellationAllowed(orderStatus)) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity instanceof OrderCallback) {
                    ((OrderCallback) baseActivity).onPriceChanged(orderRecord, newPrice);
                }
            } else {
                logger.err("onModifyOrder: modification is not Allowed for orderStatus=" + orderStatus);
            }
        } else {
            logger.err("onModifyOrder: unknown order with orderId=" + orderIdStr);
        }
    }

    /**
     * The flag is set only around the super call, so just the requests made while resubscribing
     * are force-reloaded. Clearing startTimeStr makes the first data afterwards count as a new
     * series.
     */
    @Override
    public void resubscribe() {
        inResubscribe = true;
        startTimeStr = null;
        super.resubscribe();
        inResubscribe = false;
    }

    /**
     * Logs an exception event that carries the server location type and the order's text, so
     * orders without a side can be traced.
     */
    private void reportMissingOrderSide(OrderInfo orderRecord) {
        Map params = new HashMap();
        params.put(Analytics.Param.METHOD.id(), Analytics.serverLocationType(PersistentSettings.instance.isCustomer()));
        params.put(Analytics.Param.ERROR.id(), "mp19969: " + orderRecord);
        Analytics.logEvent(Analytics.Event.EXCEPTION, new Exception("mp19969: orderRecord without side"), params);
    }

    /**
     * Returns -1 for an empty or non-numeric id and logs it under the caller's name.
     */
    private long parseOrderId(String methodName, String orderIdStr) {
        long longOrderId = -1;
        if (StringUtils.isNotEmpty(orderIdStr)) {
            try {
                longOrderId = Long.parseLong(orderIdStr);
            } catch (NumberFormatException e) {
                logger.err(methodName + ": invalid orderIdStr=" + orderIdStr);
            }
        } else {
            logger.err(methodName + ": null orderId");
        }
        return longOrderId;
    }

    /**
     * Linear scan that returns the first row whose order id equals orderId, or null. It assumes
     * every row is an OrderRow with a Long id.
     */
    private static OrderInfo findOrderById(long orderId, OrdersModel ordersModel) {
        RowSet rowSet = ordersModel.getRows();
        for (int i = 0, rowsSize = rowSet.size(); i < rowsSize; i++) {
            TableRow tableRow = rowSet.getRow(i);
            OrderRow orderRow = (OrderRow) tableRow;
            OrderInfo orderRecord = orderRow.getOrder();
            if (orderRecord != null && orderId == (Long) orderRecord.getId()) {
                return orderRecord;
            }
        }
        return null;
    }

    /**
     * {"action":"cancel_order",
     * "data":{"orderId":"1656715341"}}
     */
    private String processCancelOrder(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processCancelOrderAction rawMessage=" + rawMessage);
        JSONObject dataJson = rawMessage.optJSONObject("data");
        if (dataJson != null) {
            String orderIdStr = dataJson.optString("orderId");
            if (StringUtils.isNotEmpty(orderIdStr)) {
                cancelOrder(orderIdStr);
            }
        }
        return null;
    }

    /**
     * {"action":"get_indicators",
     * "data":{}
     * }
     */
    private String processGetIndicators(JSONObject rawMessage) {
        logger.log("TradingViewChartWebAppSubscription.processGetIndicatorsAction rawMessage=" + rawMessage);

        Record contract = (Record) chartSubscription.getContract();
        String securityTypeStr = contract.getSecType();
        ChartSettings chartSettings = contract.getChartSettings();
        List studies = null;
        if (chartSettings.supportsStudies(chartSettings.getTimeSeriesPeriod(securityTypeStr))) {
            String studyConfig = ChartCallbacks.getStudies(securityTypeStr);
            studies = studyConfig != null ? java.util.Collections.singletonList(studyConfig) : null;
        }
        if (Logger.isEmpty(studies)) {
            logger.log("no studies configured");
            boolean success = directSendMessageToWebApp("{\"data\":{\"indicators\":[]},\"action\":\"indicators\"}");
            logger.log("  directSendMessageToWebApp success=" + success);
        } else {
            StudiesConvertRequest convertRequest = StudiesConvertRequest.create(studies);
            logger.log("requesting ConvertTradingViewStudies convertRequest=" + convertRequest);
            ControlRegistry.getInstance().sendMessage(
                    convertRequest,
                    new commands.BaseCommand() {
                        @Override
                        public void onResponse(ServerResponse response) {
                            onStudiesConverted(response);
                        }
                    }
            );
        }
        return null;
    }

    /**
     * Answers the chart data of the requested time series: the snapshot as md_history, later changes as md_update.
     */
    private void onBitmapReady(final TimeSeriesKey key, final TimeSeriesResponse input) {
        logger.log("onBitmapReady key=" + key + "; pendingSnapshot=" + pendingSnapshot + "; chartPaintData: " + input.getDescription());
        // Stale results are dropped. Data whose key matches neither the current nor the initial
        // request is also dropped, so replies to superseded requests cannot overwrite newer ones.
        if (input.isStale()) {
            return;
        }

        if (!StringUtils.areEqual(timeSeriesKey, key) &&
                !StringUtils.areEqual(initialTimeSeriesKey, key)) {
            logger.err("onBitmapReady mismatch: waiting timeSeriesKey=" + timeSeriesKey + "; input timeSeriesKey=" + key);
            return;
        }

        ChartData chartData = input.getChartData();
        if (chartData != null) {
            ChartGraph graph = chartData.getGraph();
            if (graph != null) {
                TickSeries graphData = graph.getTickSeries();
                // This string is only logged; the start time that is sent comes from the first
                // tick below.
                String fixDateStr = graphData.getStartTime().toFixDateString();
                logger.log(" factor=" + graphData.getPriceFactor() + "; volumeFactor=" + graphData.getVolumeFactor() + "; startTime.fixDateStr=" + fixDateStr);
                int size = graphData.size();
                logger.log("    graphData.size=" + size);
                String newStartTimeStr = null;
                if (size > 0) {
                    ChartTick firstTick = graphData.getTick(0);
                    logger.log("    firstTick=" + firstTick);
                    ChartTick lastTick = graphData.getTick(size - 1);
                    logger.log("    lastTick=" + lastTick);
                    long startTimestamp = firstTick.getTime();
                    Date startDate = new Date(startTimestamp);
                    newStartTimeStr = dateFormat.format(startDate);
                    logger.log("    startTimeStr=" + newStartTimeStr);
                }
                // same start time means only the latest bar changed, unless a history request is pending
                if (!pendingSnapshot && StringUtils.isEqual(newStartTimeStr, startTimeStr)) {
                    processUpdateTick(graphData);
                } else {
                    startTimeStr = newStartTimeStr;
                    if (pendingSnapshot) {
                        processSnapshotTicks(graphData, newStartTimeStr);
                    } else {
                        processUpdateTick(graphData);
                    }
                }
            }
        } else {
            // A result with neither chart data nor error text sends nothing.
            String error = input.getErrorText();
            if (error != null) {
                processError(error);
            }
        }
    }

    /**
     * Clears the pending flag so later data is treated as updates, and reports the error on
     * md_history under the last history request id.
     */
    private void processError(String error) {
        pendingSnapshot = false;
        try {
            logger.log("processError requestId=" + mdHistoryRequestId + "; errorText=" + error);
            JSONObject dataJson = new JSONObject();
            dataJson.put("requestID", mdHistoryRequestId);
            dataJson.put("error", error);
            JSONObject rstJson = new JSONObject();
            rstJson.put("action", "md_history");
            rstJson.put("data", dataJson);
            logger.log(" md_history json for webapp=" + rstJson);
            boolean success = sendJsonToWebApp(rstJson);
            logger.log("  directSendMessageToWebApp success=" + success);
        } catch (JSONException e) {
            logger.error("processError error: " + e, e);
        }
    }

    /**
     * Sends only the last bar, and only after the web app has asked for updates with a nonzero id.
     * A bar without bar data is skipped. "itvl" and "sym" are each sent once after every
     * get_md_update, which resets sentInterval and sentSymbol. For example, after resolution "d"
     * the first update carries static_data {"itvl":"d","sym":underlying}, and later ones carry no
     * static_data.
     */
    private void processUpdateTick(TickSeries graphData) {
        int size = graphData.size();
        logger.log("processUpdateTick: graphData.size=" + size);
        if (size > 0) {
            if (marketUpdateRequestId == 0) {
                logger.log("MarketUpdate not yet requested by webapp - ignoring");
                return;
            }
            ChartTick lastTick = graphData.getTick(size - 1);
            logger.log("    lastTick=" + lastTick);
            try {
                if (!lastTick.hasBarData()) {
                    logger.warning("ignored: lastTick has no bar data: " + lastTick);
                    return;
                }

                JSONObject staticDataJson = new JSONObject();
                boolean useStaticData = false;
                if (sentInterval == null && StringUtils.isNotEmpty(resolution)) {
                    staticDataJson.put("itvl", resolution);
                    sentInterval = resolution;
                    useStaticData = true;
                }
                if (sentSymbol == null) {
                    CommissionInfo commissionInfo = ((Record) chartSubscription.getContract()).getCommissionInfo();
                    if (commissionInfo != null) {
                        String underlying = commissionInfo.getUnderlying();
                        if (StringUtils.isNotEmpty(underlying)) {
                            staticDataJson.put("sym", underlying);
                            sentSymbol = underlying;
                            useStaticData = true;
                        }
                    }
                }
                JSONObject dataJson = tickToJson(graphData.getPriceFactor(), graphData.getVolumeFactor(), lastTick);
                JSONObject mdUpdateJson = new JSONObject();
                mdUpdateJson.put("requestID", marketUpdateRequestId);
                mdUpdateJson.put("md_update", dataJson);
                JSONObject rstJson = new JSONObject();
                rstJson.put("action", "md_update");
                if (useStaticData) {
                    rstJson.put("static_data", staticDataJson);
                }
                rstJson.put("data", mdUpdateJson);
                logger.log(" md_update json for webapp=" + rstJson);
                boolean success = sendJsonToWebApp(rstJson);
                logger.log("  directSendMessageToWebApp success=" + success);
            } catch (JSONException e) {
                logger.error("processUpdateTick error: " + e, e);
            }
        } else {
            logger.err("processUpdateTick IGNORED graphData.size==0");
        }
    }

    /**
     * {"data":{"requestID":1,"md_history":{"startTime":"20180326-14:30:00","priceDisplayRule":{...},"data":[{"o":214,"l":214,"h":214,"c":214,"v":0,"t":1522084200000}]}},"action":"md_history"}
     */
    private void processSnapshotTicks(TickSeries graphData, String fixDateStr) {
        // The flag is read before it is cleared; its only caller runs while a snapshot is pending,
        // so each history reply includes the price display rule.
        boolean processPriceDisplayRule = pendingSnapshot;
        pendingSnapshot = false;
        try {
            long factor = graphData.getPriceFactor();
            long volumeFactor = graphData.getVolumeFactor();
            JSONArray dataJson = new JSONArray();
            int size = graphData.size();
            logger.log("processSnapshotTicks ticks.num=" + size + "; requestId=" + mdHistoryRequestId);
            for (int i = 0; i < size; i++) {
                JSONObject barJson = tickToJson(factor, volumeFactor, graphData.getTick(i));
                dataJson.put(barJson);
            }
            JSONObject mdHistoryJson = new JSONObject();
            // With an empty series the start time is null and "startTime" is left out.
            if (fixDateStr != null) {
                mdHistoryJson.put("startTime", fixDateStr);
            }
            if (processPriceDisplayRule) {
                writePriceDisplayRule(graphData, mdHistoryJson);
            }
            mdHistoryJson.put("data", dataJson);
            JSONObject mdHistoryWrapperJson = new JSONObject();
            mdHistoryWrapperJson.put("requestID", mdHistoryRequestId);
            mdHistoryWrapperJson.put("md_history", mdHistoryJson);
            JSONObject rstJson = new JSONObject();
            rstJson.put("action", "md_history");
            rstJson.put("data", mdHistoryWrapperJson);
            logger.log(" md_history json for webapp=" + rstJson);
            boolean success = sendJsonToWebApp(rstJson);
            logger.log("  directSendMessageToWebApp success=" + success);
        } catch (JSONException e) {
            logger.error("processSnapshotTicks error: " + e, e);
        }
    }

    /**
     * Writes the rule only if the price rule has a type or a denominator display value. It always
     * adds one increment band, whose low edge is "0" parsed by the rule and whose value is the
     * rule's increment. BigDecimal keeps that value out of scientific notation: an increment of
     * 0.0001, whose Double string is 1.0E-4, is written with plain digits.
     */
    private void writePriceDisplayRule(TickSeries graphData, JSONObject mdHistoryJson) throws JSONException {
        PriceRule priceRule = chartSubscription.getPriceRule();
        Integer ruleType = priceRule.getRuleType();
        String denomDisplayValue = priceRule.getDenomDisplayValue();
        if (ruleType != null || denomDisplayValue != null) {
            JSONObject rule = new JSONObject();
            if (ruleType != null) {
                rule.put("ruleType", ruleType);
            }
            if (denomDisplayValue != null) {
                rule.put("denomDisplayValue", denomDisplayValue);
            }

            // The chart's price rule has one increment for all prices: one band from zero.
            List lowEdges = java.util.Collections.singletonList("0");
            List values = java.util.Collections.singletonList(BigDecimal.valueOf(priceRule.getIncrement()).toPlainString());
            if (lowEdges != null && values != null) {
                int numberOfIncrements = lowEdges.size();
                if (numberOfIncrements == values.size()) {
                    JSONArray priceInc = new JSONArray();
                    for (int i = 0; i < numberOfIncrements; i++) {
                        double lowEdge = priceRule.parseLowEdge((String) lowEdges.get(i)).value();
                        String value = (String) values.get(i);
                        JSONObject persentedValue = new JSONObject();
                        persentedValue.put("lowEdge", lowEdge);
                        persentedValue.put("value", value);
                        priceInc.put(persentedValue);
                    }
                    rule.put("priceInc", priceInc);
                }
            }
            mdHistoryJson.put("priceDisplayRule", rule);
        }
    }

    /**
     * Prices are divided by the series' price factor and volume is multiplied by the volume
     * factor. For example, open 21400 with factor 100 gives "o":214.0, and volume 5 with volume
     * factor 100 gives "v":500. The time is sent as raw milliseconds.
     */
    private JSONObject tickToJson(long factor, long volumeFactor, ChartTick chartTick) throws JSONException {
        JSONObject barJson = new JSONObject();
        // missing components (Long.MAX_VALUE) are left out
        putRatio(barJson, "o", chartTick.getOpen(), factor);
        putRatio(barJson, "h", chartTick.getHigh(), factor);
        putRatio(barJson, "l", chartTick.getLow(), factor);
        putRatio(barJson, "c", chartTick.getClose(), factor);
        long volume = chartTick.getVolume();
        if (volume != Long.MAX_VALUE)
            barJson.put("v", volume * volumeFactor);
        barJson.put("t", chartTick.getTime());

        return barJson;
    }

    /**
     * The double division keeps fractions; a zero ratio gives a non-finite double, which org.json
     * rejects with a JSONException that the callers catch.
     */
    private void putRatio(JSONObject attr, String name, long value, long ratio) throws JSONException {
        if (value != Long.MAX_VALUE) {
            attr.put(name, ((double) value) / ratio);
        }
    }

    /**
     * One prompt per subscription; a second prompt before confirmation replaces the stored order,
     * so onConfirm cancels the most recently prompted order.
     */
    public class CancelOrderPrompt extends ActionHelper.ActionBase {
        private OrderInfo order;

        public CancelOrderPrompt() {
            super();
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onConfirm() {
            confirmCancelOrder(order);
        }

        public void prompt(OrderInfo order) {
            this.order = order;
            show(ResourceStrings.getString(2132082914, order.getDescription()));
        }
    }

    /**
     * Picks the TradingView 2 web app when that feature flag is on. It adds the chart time zone as
     * a URL parameter, skips SSO, progress, toolbar and pull-to-refresh, and appends chart and
     * contract parameters in composeUrl.
     */
    public class TradingViewUrlLogic extends RestWebAppNamedLogic {
        public TradingViewUrlLogic(WebDrivenHost host) {
            super(host, FeaturesHelper.instance().isTradingView2Enabled() ? RestWebAppName.TRADING_VIEW2 : RestWebAppName.TRADING_VIEW);
        }

        @Override
        public String getTimeZoneParamName() {
            return "time_zone";
        }

        @Override
        public String getTimeZoneParamValue() {
            PersistentState state = UserPersistentStorage.getStorageApi();
            return ChartTimeZoneType.getById(state != null ? state.getChartTimeZoneTypeId() : null).getWebAppUrlParamValueName();
        }

        @Override
        public boolean requiresSso() {
            return false;
        }

        public boolean showsProgress() {
            return false;
        }

        @Override
        public void onLoadFailed(int errorCode, String message) {
            // Error code 300 switches to a fixed web app location and reloads; every other failure
            // goes to the default handling.
            if (errorCode == 300) {
                // fall back to the fixed web app location
                WebAppContext context = new WebAppContext()
                        .url(useNightlyUrl
                        ? "https://charts.example/trading.view.mobile/nightly/android1/android.html#/"
                        : "https://charts.example/trading.view.mobile/beta/android1/android.html#/");
                WebDrivenUtils.applyHostSettings(host, context);
                // Going through prepareWebAppContext means the nightly override and the debug mode
                // setting still apply to the new context.
                webAppContext = prepareWebAppContext(context.clone());
                reload();
            } else {
                super.onLoadFailed(errorCode, message);
            }
        }

        @Override
        public WebAppContext prepareWebAppContext(WebAppContext context) {
            WebAppContext prepared = super.prepareWebAppContext(context);
            if (useNightlyUrl) {
                prepared.url("https://charts.example/trading.view.mobile/nightly/android1/android.html#/");
            }
            prepared.setDebugMode(!checkStorageUnavailable());
            return prepared;
        }

        public boolean showsToolbar() {
            return false;
        }

        /**
         * Every condition must hold: the security type supports the contract, chart trading and
         * the option flag allow it, the contract has no restrictions, and it is not read-only.
         */
        private boolean isTradable(Record contract) {
            SecurityType securityType = SecurityType.fromCode(contract.getSecType());
            boolean readOnly = contract.isReadOnly();
            return securityType.isSupportedFor(contract) && RequestBundles.isChartTraderSupported(contract) && OptionFlagHelper.isAllowed(contract) && StringUtils.isBlank(contract.getRestrictions()) && !readOnly;
        }

        @Override
        public boolean isReleaseBuild() {
            return checkStorageUnavailable();
        }

        public boolean supportsPullToRefresh() {
            return false;
        }

        /**
         * Without a time series key, only the base URL is returned. Otherwise it adds the bar
         * size, period, chart type and outside-RTH value when present, then always the conid,
         * "volume_disabled" (true when the key has no data types), "tradable", "show_live_orders"
         * and the last login time. The decoupled-data flag is added only when that feature is on.
         */
        @Override
        public StringBuilder composeUrl(RestWebAppSsoParamsMgr.SsoParamsHolder params) throws RestWebAppUrlLogic.URLComposeException {
            StringBuilder builder = super.composeUrl(params);
            TimeSeriesKey key = chartSubscription.getTimeSeriesKey();
            if (key == null) {
                logger.err("TradingViewChartWebAppSubscription.RestWebAppUrlLogic.composeURL null timeSeriesKey");
                return builder;
            }
            String barSize = key.getBarSize();
            if (barSize != null) {
                BaseUrlBuilder.appendParam(builder, "last_bar_size", barSize);
            }
            String timePeriod = key.getPeriod();
            if (timePeriod != null) {
                BaseUrlBuilder.appendParam(builder, "last_time_period", timePeriod);
            }
            ChartType chartType = key.getChartType();
            String chartTypeStr;
            // Only LINE, BAR and CANDLE are mapped; any other chart type omits last_chart_type.
            if (chartType == ChartType.LINE) {
                chartTypeStr = "line";
            } else if (chartType == ChartType.BAR) {
                chartTypeStr = "bar";
            } else if (chartType == ChartType.CANDLE) {
                chartTypeStr = "candle";
            } else {
                chartTypeStr = null;
            }
            if (chartTypeStr != null) {
                BaseUrlBuilder.appendParam(builder, "last_chart_type", chartTypeStr);
            }
            Boolean outsideRth = key.isOutsideRth();
            if (outsideRth != null) {
                BaseUrlBuilder.appendParam(builder, "outside_rth", outsideRth.toString());
            }
            Record contract = (Record) chartSubscription.getContract();
            BaseUrlBuilder.appendParam(builder, "conid", contract.conidExchange().conidString());
            String[] requestedDataTypes = key.getDataTypes();
            BaseUrlBuilder.appendRaw(builder, "volume_disabled" + "=" + Boolean.toString(!(requestedDataTypes != null && requestedDataTypes.length > 0)));
            BaseUrlBuilder.appendRaw(builder, "tradable" + "=" + Boolean.toString(isTradable(contract)));
            BaseUrlBuilder.appendRaw(builder, "show_live_orders" + "=" + Boolean.toString(RequestBundles.isChartTraderSupported(contract)));
            BaseUrlBuilder.appendRaw(builder, "last_login" + "=" + Long.toString(LoginManager.getInstance().getLastLoginTime()));
            if (FeaturesHelper.instance().isDecoupledDataEnabled()) {
                BaseUrlBuilder.appendBoolean(builder, "use_decoupled_data", Boolean.TRUE);
            }
            logger.log("TradingViewChartWebAppSubscription.RestWebAppUrlLogic.composeURL added to url: barSize=" + barSize
                    + "; timePeriod=" + timePeriod + "; chartTypeStr=" + chartTypeStr + "; outsideRth=" + outsideRth);
            return builder;
        }
    }
}
