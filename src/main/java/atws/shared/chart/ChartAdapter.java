package atws.shared.chart;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.activity.base.ChartCallbacks;
import atws.shared.persistent.Config;
import control.Record;
import chartdata.TimeSeriesKey;

/**
 * The chart of the legacy contract details screen: the period chooser and chart view of
 * ChooserHolder, with the screen's hooks: a tap on the chart asks for the full-screen chart, a
 * touched order line goes to onTraderLineClick, and the screen pauses and resumes it. While
 * frozen (the screen is gone and the full-screen chart has not taken the chart over), no chart of
 * the screen takes new data.
 */
public class ChartAdapter extends ChooserHolder {
    private static volatile boolean s_frozen;

    private final boolean m_currencyRate;
    private boolean m_paused;
    private boolean m_hintShown;

    public ChartAdapter(Activity activity, ViewGroup parent, boolean currencyRate, ChartCallbacks callbacks, ChartView.Mode mode, Record record) {
        super(activity, parent, false, callbacks, mode, record);
        m_currencyRate = currencyRate;
        s_frozen = false;
        setChartClickListener(v -> onFullScreenRequested());
    }

    public static void setFrozen(boolean frozen) {
        s_frozen = frozen;
    }

    public static boolean isFrozen() {
        return s_frozen;
    }

    /** The chart shows a currency's exchange rate rather than the contract's price. */
    public boolean isCurrencyRate() {
        return m_currencyRate;
    }

    /** Hook: the user tapped the chart for the full-screen chart. */
    public void onFullScreenRequested() {
    }

    /** Hook: the chart shows the contract's open orders (once a chart, while the tooltip is pending); the screen may point them out at anchor. */
    public void showOpenOrdersHint(View anchor) {
    }

    /** Hook: the user touched an order line of the chart. */
    public void onTraderLineClick(ChartTraderLine line, MotionEvent event) {
    }

    /** The expand button's listener: the chart view's tap does the same. */
    public void setOnExpandClickListener(View.OnClickListener listener) {
        setChartClickListener(listener);
    }

    public void setPaused(boolean paused) {
        m_paused = paused;
    }

    public boolean isPaused() {
        return m_paused;
    }

    /** New data of the record: a paused or frozen chart keeps what it shows. */
    public void update(Record record) {
        if (!m_paused && !s_frozen) {
            updateRecord(record);
        }
    }

    public void saveState(Bundle bundle) {
        saveSettings(bundle);
    }

    public void restoreState(Bundle bundle) {
        restoreSettings(bundle);
    }

    @Override
    public void onDataReceived(TimeSeriesKey key, TimeSeriesResponse response) {
        if (s_frozen) {
            return;
        }
        super.onDataReceived(key, response);
        if (!m_hintShown && Config.INSTANCE.isOpenOrdersTooltipPending() && !response.isStale() && response.getSeries() != null && !response.getSeries().isEmpty()
                && !getChartView().getTraderLines().isEmpty()) {
            m_hintShown = true;
            showOpenOrdersHint(getChartView());
        }
    }

    @Override
    public void onTraderLineTouched(ChartTraderLine line, MotionEvent event) {
        onTraderLineClick(line, event);
    }
}
