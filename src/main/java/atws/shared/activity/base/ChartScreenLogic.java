package atws.shared.activity.base;

import android.app.Activity;
import android.os.Bundle;

import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartState;
import atws.shared.chart.ChartView;

import control.Record;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart part of a screen's subscription: the chart's state (what it shows), the records it
 * follows, and whether the user may see charts of the contract (the permission controller). It
 * outlives the screen's activity; the chart's events go to whatever screen is attached (Callback).
 */
public abstract class ChartScreenLogic implements ScreenCallbacks, ChartScreen, SubscriptionCallbacks {
    /** The screen that shows the chart: where the chart's data goes. */
    public interface Callback {
        ChartEventListener getChartEventListener();
    }

    /**
     * Whether charts of the contract may be shown: a contract whose chart the server restricts gets
     * no chart; requestPermission asks the server for the chart again.
     */
    public class PermissionController {
        public ChartView.Mode getPermissionMode() {
            return getChartState().getMode();
        }

        public boolean isChartPermitted() {
            Record record = getRecord();
            return record == null || !Boolean.TRUE.equals(record.restrictChart());
        }

        public void requestPermission() {
            reloadChart();
        }
    }

    private final BaseActivityScreen m_screen;
    private final ChartState m_chartState;
    private final PermissionController m_permissionController = new PermissionController();
    private final Map<String, Record> m_records = new ConcurrentHashMap<>();
    private final Bundle m_chartParams = new Bundle();
    private volatile String m_mainKey;

    protected ChartScreenLogic(BaseActivityScreen screen, ChartState chartState) {
        m_screen = screen;
        m_chartState = chartState;
    }

    public BaseActivityScreen getScreen() {
        return m_screen;
    }

    public Activity getActivity() {
        return m_screen != null ? m_screen.getActivity() : null;
    }

    public ChartState getChartState() {
        return m_chartState;
    }

    public PermissionController getPermissionController() {
        return m_permissionController;
    }

    /** The chart's parameters (period, chart type ...) as the chart view keeps them. */
    public Bundle getChartParams() {
        m_chartState.save(m_chartParams);
        return m_chartParams;
    }

    /** Follows a record under a key (its conidEx). The first one is the chart's record. */
    public void addRecord(String key, Record record) {
        if (key != null && record != null) {
            m_records.put(key, record);
            if (m_mainKey == null) {
                m_mainKey = key;
            }
        }
    }

    public Record getRecord(String key) {
        return key != null ? m_records.get(key) : null;
    }

    /** The chart's record: the first one added. */
    public Record getRecord() {
        String key = m_mainKey;
        return key != null ? m_records.get(key) : null;
    }

    /** Asks the server for the chart's data again. */
    public abstract void reloadChart();

    /** The event listener of the attached screen, or null while none is attached. */
    public ChartEventListener currentEventListener() {
        Object host = m_screen != null ? m_screen.getFragment() : null;
        if (!(host instanceof Callback)) {
            host = getActivity();
        }
        return host instanceof Callback ? ((Callback) host).getChartEventListener() : null;
    }
}
