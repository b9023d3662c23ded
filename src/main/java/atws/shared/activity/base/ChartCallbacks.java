package atws.shared.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.contract.ConidExchange;
import app.orders.table.OrdersModel;

import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartState;
import atws.shared.chart.ChartSubscription;
import atws.shared.chart.ChartView;
import atws.shared.chart.PriceHelper;
import atws.shared.chart.RequestBundles;
import atws.shared.chart.TimeSeriesResponse;

import chart.ChartSettings;

import chartdata.ChartTick;
import chartdata.HistoryCallback;
import chartdata.TickSeries;
import chartdata.TimeSeriesKey;

import control.ControlRegistry;
import control.PriceRule;
import control.Record;

import history.TimeSeriesPan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import marketdata.DataOptions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chart of a screen: asks the server for the price history of the chart's record (a
 * TimeSeriesKey: period, bar size, chart type), keeps the answer and hands it to the attached
 * screen's chart (its ChartEventListener), on the main thread. A new request makes the answer of
 * the one before stale. It also keeps the chart's state, its settings and its chart trader, and
 * follows the record (innerChartSubscription).
 */
public class ChartCallbacks extends ChartScreenLogic implements ChartCallbacksBase, RecordActivityView, atws.shared.activity.base.ChartState {
    /** A screen that shows the chart. */
    public interface Listener extends ChartScreenLogic.Callback {
    }

    /** A screen that shows the chart and follows its record. */
    public interface RecordListener extends Listener, control.RecordListener {
    }

    /** An activity that shows the chart (the exit-strategy screen). */
    public interface ActivityListener extends control.RecordListener {
        ChartEventListener getChartListener();

        default boolean supportsChart() {
            return true;
        }
    }

    /** A fragment that shows the chart (the price selection of the order screen). */
    public interface ChartListener {
        ChartEventListener getChartListener();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String SETTINGS = "chart.settings";

    private final boolean m_fullScreen;
    private final RequestBundles m_chartTrader = new RequestBundles();
    private final List<Object> m_listeners = new CopyOnWriteArrayList<>();
    private final Bundle m_chartSettings = new Bundle();
    private ChartSubscription m_innerSubscription;
    private volatile TimeSeriesKey m_key;
    private volatile TimeSeriesResponse m_response;
    private volatile String m_requestId;
    private OrdersModel m_ordersModel;
    private Bundle m_savedState;
    private boolean m_active;

    public ChartCallbacks(BaseActivityScreen screen, boolean fullScreen, ChartState chartState) {
        super(screen, chartState);
        m_fullScreen = fullScreen;
    }

    public ChartCallbacks(BaseActivityScreen screen, boolean fullScreen, ChartView.Mode mode) {
        this(screen, fullScreen, new ChartState(mode, fullScreen));
    }

    public boolean isFullScreen() {
        return m_fullScreen;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public String getSubscriptionName() {
        return getTypeName();
    }

    // ---- the record

    public void putRecord(String key, Record record) {
        addRecord(key, record);
        if (record != null) {
            m_chartTrader.setPriceRule(priceRuleOf(record));
            getChartState().setPriceRule(priceRuleOf(record));
        }
    }

    public void putRecord(ConidExchange key, Record record) {
        putRecord(key != null ? key.getConidExString() : null, record);
    }


    /** The chart's record. */
    public Object record() {
        return getRecord();
    }

    public Object getContract() {
        return getRecord();
    }

    /** The chart's contract (its conidEx). */
    public Object key() {
        Record r = getRecord();
        return r != null ? r.conidExchange() : null;
    }

    /** Follows the chart's record (the screen's market data for it); made on first use. */
    public ChartSubscription innerChartSubscription() {
        Record record = getRecord();
        if (m_innerSubscription == null && record != null && getScreen() != null) {
            m_innerSubscription = new ChartSubscription(getScreen(), record);
        }
        return m_innerSubscription;
    }

    public PriceRule getPriceRule() {
        Record r = getRecord();
        return r != null ? priceRuleOf(r) : null;
    }

    private static PriceRule priceRuleOf(Record record) {
        int decimals = record.getNumDecimals();
        PriceRule rule = PriceRule.createDefault();
        if (decimals > 0) {
            rule.setDecimals(decimals);
        }
        return rule;
    }

    public void addRecordListener(RecordListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeRecordListener(RecordListener listener) {
        m_listeners.remove(listener);
    }

    public void removeListener(ChartListener listener) {
        m_listeners.remove(listener);
    }

    // ---- the time series

    /** The request of the chart's record for its period (the user's choice, else the record's first). */
    public TimeSeriesKey createChartRequest(Record record, ConidExchange conidEx) {
        return buildTimeSeriesKey(record, conidEx);
    }

    public TimeSeriesKey buildTimeSeriesKey(Record record, ConidExchange conidEx) {
        ChartSettings settings = ChartSettings.getInstance();
        String secType = record.getSecType();
        String period = getChartState().getPeriod();
        if (period == null || !settings.getTimePeriods(secType).contains(period)) {
            period = settings.getTimeSeriesPeriod(secType);
        }
        String[] dataTypes = settings.getDataTypeSet(secType).toArray(new String[0]);
        return new TimeSeriesKey(conidEx, settings.getTab(secType), period, settings.getBarSize(period), getChartState().getChartType(),
                dataTypes, null, null, Boolean.FALSE, null, TimeSeriesPan.NONE);
    }

    /** Shows another period of the record. */
    public void requestChartData(String period, Record record) {
        getChartState().setPeriod(period);
        onPeriodChanged(period);
        requestTimeSeries(createChartRequest(record, record.conidExchange()), false);
    }

    public void onPeriodChanged(String period) {
    }

    public void onSubscriptionChanged(TimeSeriesKey key) {
    }

    /** Starts the chart: asks for the record's time series unless the answer is here. */
    public void activate() {
        m_active = true;
        Record record = getRecord();
        if (record != null) {
            TimeSeriesKey key = createChartRequest(record, record.conidExchange());
            requestTimeSeries(key, false);
        }
    }

    public boolean isActive() {
        return m_active;
    }

    @Override
    public void reloadChart() {
        TimeSeriesKey key = m_key;
        if (key != null) {
            requestTimeSeries(key, true);
        } else {
            activate();
        }
    }

    public void refreshChart() {
        reloadChart();
    }

    public TimeSeriesKey getTimeSeriesKey() {
        return m_key;
    }

    public TimeSeriesResponse getResponse() {
        return m_response;
    }

    /**
     * Asks for a time series. The same key again gives the answer that is here (force asks anew);
     * another key makes the answer before stale.
     */
    public synchronized void requestTimeSeries(final TimeSeriesKey key, boolean force) {
        TimeSeriesResponse have = m_response;
        if (!force && key.equals(m_key) && have != null && !have.isStale()) {
            deliver(key, have);
            return;
        }
        if (have != null) {
            have.setStale(true);
        }
        m_key = key;
        m_response = null;
        onSubscriptionChanged(key);
        ControlRegistry control = ControlRegistry.getInstance();
        DataOptions options = new DataOptions(key.getDataTypes() != null && key.getDataTypes().length > 0 ? key.getDataTypes()[0] : "TRADES",
                key.isOutsideRth());
        m_requestId = control.sendHistoryRequest(key.getConidExString(), options, key.getTotalBars(), key.getPeriod(), key.getBarSize(), 0,
                new HistoryCallback() {
                    @Override
                    public void onHistory(JSONObject history) {
                        onTimeSeries(key, parse(key, history));
                    }

                    @Override
                    public void onFail(String error) {
                        onTimeSeries(key, TimeSeriesResponse.error(key, error));
                    }
                });
    }

    /** Drops the request: a late answer is not shown. */
    public synchronized void unsubscribeTimeSeries() {
        TimeSeriesResponse have = m_response;
        if (have != null) {
            have.setStale(true);
        }
        m_key = null;
        m_response = null;
        m_requestId = null;
    }

    private void onTimeSeries(TimeSeriesKey key, TimeSeriesResponse response) {
        synchronized (this) {
            if (!key.equals(m_key)) {
                response.setStale(true);
                return;
            }
            m_response = response;
        }
        if (!response.isError()) {
            onChartLoaded(key);
        }
        deliver(key, response);
    }

    /** The time series of the key has arrived. */
    public void onChartLoaded(TimeSeriesKey key) {
    }

    private void deliver(final TimeSeriesKey key, final TimeSeriesResponse response) {
        MAIN.post(() -> {
            ChartEventListener listener = currentEventListener();
            if (listener == null || response.isStale()) {
                return;
            }
            if (response.isError()) {
                listener.onDataError(response.getErrorText(), key);
            } else {
                listener.onDataReceived(key, response);
            }
        });
    }

    /** The ticks of the server's answer: {"bars": [{"t", "o", "h", "l", "c", "v"} ...]}, prices in units of the record's decimals. */
    public TimeSeriesResponse parse(TimeSeriesKey key, JSONObject history) {
        Record record = getRecord();
        int decimals = record != null && record.getNumDecimals() > 0 ? record.getNumDecimals() : history.optInt("decimals", 2);
        long factor = (long) Math.pow(10, decimals);
        JSONArray bars = history.optJSONArray("bars");
        List<ChartTick> ticks = new ArrayList<>();
        if (bars != null) {
            for (int i = 0; i < bars.length(); i++) {
                JSONObject b = bars.optJSONObject(i);
                if (b == null || !b.has("t") || !b.has("c")) {
                    continue;
                }
                long close = Math.round(b.optDouble("c") * factor);
                ticks.add(b.has("o") ? new ChartTick(b.optLong("t"), Math.round(b.optDouble("o") * factor), Math.round(b.optDouble("h") * factor),
                        Math.round(b.optDouble("l") * factor), close, b.optLong("v")) : new ChartTick(b.optLong("t"), close));
            }
        }
        return new TimeSeriesResponse(key, new TickSeries(ticks, factor, 1), true);
    }

    // ---- state

    /** The bar size among sizes nearest to barSize (the first when barSize is none or unknown). */
    public static String closestBarSize(String barSize, List sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return barSize;
        }
        long wanted = barSizeMinutes(barSize);
        Object best = sizes.get(0);
        if (wanted > 0) {
            long bestDiff = Long.MAX_VALUE;
            for (Object size : sizes) {
                long diff = Math.abs(barSizeMinutes(String.valueOf(size)) - wanted);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return String.valueOf(best);
    }

    /** Minutes of a bar size: "5min" 5, "1h" 60, "1d" 1440, "1w" 10080, "1m" (month) 43200; 0 for an unknown one. */
    public static long barSizeMinutes(String barSize) {
        if (barSize == null) {
            return 0;
        }
        String digits = barSize.replaceAll("[^0-9]", "");
        String unit = barSize.replaceAll("[0-9]", "");
        long n = digits.isEmpty() ? 1 : Long.parseLong(digits);
        switch (unit) {
            case "min":
                return n;
            case "h":
                return n * 60;
            case "d":
                return n * 1440;
            case "w":
                return n * 10080;
            case "m":
                return n * 43200;
            default:
                return 0;
        }
    }

    /** The studies a chart of the security type draws by default: none. */
    public static String getStudies(String secType) {
        return null;
    }

    /** The chart's settings as the chart view keeps them (period, chart type ...). */
    public Bundle chartSettings() {
        return m_chartSettings;
    }

    public Bundle getChartSettings() {
        return m_chartSettings;
    }

    private atws.shared.chart.ChartUIHelper m_chartUiHelper;

    /** The chart's on-screen state (paused, zoom), made on first use. */
    public atws.shared.chart.ChartUIHelper getChartUiHelper() {
        if (m_chartUiHelper == null) {
            m_chartUiHelper = new atws.shared.chart.ChartUIHelper(this);
        }
        return m_chartUiHelper;
    }

    /** The screen has laid the chart out (it has its size): the chart starts unless it already did. */
    public void onLayoutReady() {
        if (!isActive()) {
            activate();
        }
    }

    /** The state of the chart's views (kept while the screen is recreated). */
    public Bundle getChartStates() {
        return m_chartSettings;
    }

    public RequestBundles getChartTrader() {
        return m_chartTrader;
    }

    public RequestBundles getChart() {
        return m_chartTrader;
    }

    /** Puts the line of the chart trader's active price at the record's last price, for the user to move. */
    public void openPriceEditor() {
        Record record = getRecord();
        Double last = record != null ? new PriceHelper(getPriceRule()).parse(record.getLastPrice()) : null;
        if (last != null) {
            m_chartTrader.showPrice(m_chartTrader.getActivePriceType(), true, last, true);
        }
    }

    public OrdersModel getOrdersModel() {
        return m_ordersModel;
    }

    public OrdersModel getTableModel() {
        return m_ordersModel;
    }

    public void setTableModel(OrdersModel ordersModel) {
        m_ordersModel = ordersModel;
    }

    /** The live orders of the chart's contract (its trader lines). */
    @Override
    public void setLiveOrdersModel(OrdersModel ordersModel) {
        setTableModel(ordersModel);
    }

    /** The screen's subscription stopped: the chart's pending history request is dropped. */
    @Override
    public void onUnsubscribe() {
        unsubscribeTimeSeries();
    }

    /** The chart's state and settings, for another screen that takes the chart over. */
    public Bundle saveState() {
        Bundle state = new Bundle();
        getChartState().save(state);
        state.putBundle(SETTINGS, new Bundle(m_chartSettings));
        m_savedState = state;
        return state;
    }

    public Bundle getSavedState() {
        return m_savedState;
    }

    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }
        getChartState().restore(state);
        Bundle settings = state.getBundle(SETTINGS);
        if (settings != null) {
            m_chartSettings.putAll(settings);
        }
    }

    // ---- the content loader

    @Override
    public void load() {
        activate();
    }

    @Override
    public void reset() {
        m_active = false;
        unsubscribeTimeSeries();
    }

    @Override
    public boolean isLoaded() {
        TimeSeriesResponse r = m_response;
        return r != null && !r.isStale();
    }

    @Override
    public Object getData() {
        return m_response;
    }

    @Override
    public String toString() {
        return getTypeName() + "[" + getChartState().getMode() + " key=" + m_key + " request=" + m_requestId + "]";
    }
}
