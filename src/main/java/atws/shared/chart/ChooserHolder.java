package atws.shared.chart;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contract.ConidExchange;

import atws.app.R;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ChartScreenLogic;

import chart.ChartSettings;

import chartdata.ScreenerCriteriaViewModel;
import chartdata.TimeSeriesKey;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;

/**
 * The chart of a screen: a row of periods to choose from (and a close button on the full-screen
 * chart) above the chart view. It is the chart's event listener: the screen's ChartCallbacks hands
 * it the time series it asked for, and it draws them. Choosing a period asks for that period.
 */
public class ChooserHolder implements ChartEventListener {
    private static final String SETTINGS = "chart.view.settings";
    private static volatile boolean s_cleanupEnabled = true;
    private static volatile boolean s_tipShown;

    private final Activity m_activity;
    private final ViewGroup m_parent;
    private final boolean m_fullScreen;
    private final ChartScreenLogic m_controller;
    private final ChartView.Mode m_mode;
    private Record m_record;
    private LinearLayout m_root;
    private LinearLayout m_periodBar;
    private TextView m_closeButton;
    private TextView m_tipView;
    private ChartView m_chartView;
    private View.OnClickListener m_closeListener;
    private View.OnClickListener m_chartClickListener;
    private final List<TextView> m_periodViews = new ArrayList<>();
    private boolean m_destroyed;

    public ChooserHolder(Activity activity, ViewGroup parent, boolean fullScreen, ChartScreenLogic controller, ChartView.Mode mode, Record record) {
        m_activity = activity;
        m_parent = parent;
        m_fullScreen = fullScreen;
        m_controller = controller;
        m_mode = mode;
        m_record = record;
        if (controller instanceof ChartCallbacks && record != null) {
            ((ChartCallbacks) controller).putRecord(record.getConidEx(), record);
        }
    }

    /** Whether a chart that goes away also drops its data (off while the full-screen chart takes it over). */
    public static void setCleanupEnabled(boolean enabled) {
        s_cleanupEnabled = enabled;
    }

    public static boolean isCleanupEnabled() {
        return s_cleanupEnabled;
    }

    public ChartScreenLogic getChartScreenLogic() {
        return m_controller;
    }

    public ChartView.Mode getMode() {
        return m_mode;
    }

    /** Builds the chart's views (once) and returns the root, for the screen to add to its container. */
    public View createView() {
        if (m_root != null) {
            return m_root;
        }
        m_root = new LinearLayout(m_activity);
        m_root.setId(R.id.chart_holder);
        m_root.setOrientation(LinearLayout.VERTICAL);
        m_periodBar = new LinearLayout(m_activity);
        m_periodBar.setOrientation(LinearLayout.HORIZONTAL);
        m_root.addView(m_periodBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_tipView = new TextView(m_activity);
        m_tipView.setText(ResourceStrings.getString(R.string.CHART_TAP_FOR_FULL_SCREEN));
        m_tipView.setVisibility(View.GONE);
        m_root.addView(m_tipView);
        m_chartView = new ChartView(m_activity, m_mode);
        m_chartView.setId(R.id.chart_view);
        m_chartView.setEventListener(this);
        m_chartView.setStatusText(ResourceStrings.getString(R.string.LOADING));
        m_chartView.setOnClickListener(v -> {
            View.OnClickListener l = m_chartClickListener;
            if (l != null) {
                l.onClick(v);
            }
        });
        m_chartView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                onChartLayoutChanged();
            }
        });
        m_root.addView(m_chartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        buildPeriods();
        return m_root;
    }

    public View getContentView() {
        return createView();
    }

    public View getView() {
        return createView();
    }

    public ChartView getChartView() {
        createView();
        return m_chartView;
    }

    private void buildPeriods() {
        m_periodBar.removeAllViews();
        m_periodViews.clear();
        String secType = m_record != null ? m_record.getSecType() : null;
        for (final String period : ChartSettings.getInstance().getTimePeriods(secType)) {
            TextView tv = new TextView(m_activity);
            tv.setText(period.toUpperCase());
            tv.setTag(period);
            int pad = (int) (8 * m_activity.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(v -> selectPeriod(period));
            m_periodViews.add(tv);
            m_periodBar.addView(tv);
        }
        m_closeButton = new TextView(m_activity);
        m_closeButton.setId(R.id.chart_close);
        m_closeButton.setText(ResourceStrings.getString(R.string.CLOSE));
        m_closeButton.setVisibility(m_closeListener != null ? View.VISIBLE : View.GONE);
        m_closeButton.setOnClickListener(v -> {
            View.OnClickListener l = m_closeListener;
            if (l != null) {
                l.onClick(v);
            }
        });
        m_periodBar.addView(m_closeButton);
        markPeriod(m_controller != null ? m_controller.getChartState().getPeriod() : null);
    }

    private void markPeriod(String period) {
        for (TextView tv : m_periodViews) {
            boolean selected = tv.getTag().equals(period);
            tv.setSelected(selected);
            tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Shows another period: the controller asks for its time series. */
    public void selectPeriod(String period) {
        markPeriod(period);
        if (m_chartView != null) {
            m_chartView.setModel(null);
            m_chartView.setStatusText(ResourceStrings.getString(R.string.LOADING));
        }
        if (m_controller instanceof ChartCallbacks && m_record != null) {
            ((ChartCallbacks) m_controller).requestChartData(period, m_record);
        } else if (m_controller != null) {
            m_controller.getChartState().setPeriod(period);
            m_controller.reloadChart();
        }
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        m_closeListener = listener;
        if (m_closeButton != null) {
            m_closeButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
    }

    public void setChartClickListener(View.OnClickListener listener) {
        m_chartClickListener = listener;
    }

    /** The chart's record changed (a new record, or new data of it). */
    public void updateRecord(Record record) {
        boolean newRecord = record != null && (m_record == null || !record.getConidEx().equals(m_record.getConidEx()));
        m_record = record;
        if (newRecord && m_controller instanceof ChartCallbacks) {
            ((ChartCallbacks) m_controller).putRecord(record.getConidEx(), record);
            if (m_periodBar != null) {
                buildPeriods();
            }
        }
    }

    public Record getRecord() {
        return m_record;
    }

    /** Sets the chart's size (the view's layout size). */
    public void resize(int width, int height) {
        createView();
        ViewGroup.LayoutParams lp = m_root.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        m_root.setLayoutParams(lp);
    }

    public void setSize(int width, int height) {
        resize(width, height);
    }

    /** Hook: the chart view's size changed. */
    public void onChartLayoutChanged() {
    }

    /** Hook: the user asked for the permission to see the chart. */
    public void onPermissionRequested() {
        if (m_controller != null) {
            m_controller.getPermissionController().requestPermission();
        }
    }

    /**
     * Shows the tip of the small chart (tap it for the full-screen chart) the first time a chart is
     * shown in this run; true when it was shown now.
     */
    public boolean showTipIfNeeded(boolean allowed) {
        if (!allowed || m_fullScreen || s_tipShown || m_tipView == null) {
            return false;
        }
        s_tipShown = true;
        m_tipView.setVisibility(View.VISIBLE);
        return true;
    }

    // ---- settings

    public Base64Codec currentSettings() {
        ChartState state = m_controller != null ? m_controller.getChartState() : null;
        return state != null ? new Base64Codec(state.getPeriod(), state.getChartType()) : null;
    }

    public void saveSettings(Bundle bundle) {
        Base64Codec settings = currentSettings();
        if (bundle != null && settings != null) {
            bundle.putString(SETTINGS, settings.encode());
        }
    }

    public void restoreSettings(Bundle bundle) {
        Base64Codec settings = bundle != null ? Base64Codec.decode(bundle.getString(SETTINGS)) : null;
        if (settings != null && m_controller != null) {
            m_controller.getChartState().setPeriod(settings.getPeriod());
            m_controller.getChartState().setChartType(settings.getChartType());
            markPeriod(settings.getPeriod());
        }
    }

    public void saveStates(Bundle bundle) {
        saveSettings(bundle);
    }

    public void restoreStates(Bundle bundle) {
        restoreSettings(bundle);
    }

    /** Takes the chart's parameters (period, type) from params and shows them. */
    public void applyState(Bundle params) {
        if (m_controller != null && params != null) {
            m_controller.getChartState().restore(params);
            markPeriod(m_controller.getChartState().getPeriod());
        }
    }

    /** As applyState, then asks for the data again. */
    public void reload(Bundle params) {
        applyState(params);
        if (m_controller != null) {
            m_controller.reloadChart();
        }
    }

    /** The chart goes away; with cleanup on, its controller drops the data too. */
    public void destroy() {
        m_destroyed = true;
        if (m_chartView != null) {
            m_chartView.setEventListener(null);
            m_chartView.setChartListener(null);
        }
        if (m_root != null && m_root.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_root.getParent()).removeView(m_root);
        }
        if (s_cleanupEnabled && m_controller != null) {
            m_controller.reset();
        }
    }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    // ---- ChartEventListener

    @Override
    public boolean handleEvent(ConidExchange conidExchange) {
        return m_record != null && conidExchange != null && conidExchange.getConid() == m_record.conidExchange().getConid();
    }

    @Override
    public int getChartWidth() {
        return m_chartView != null ? m_chartView.getWidth() : 0;
    }

    @Override
    public int getChartHeight() {
        return m_chartView != null ? m_chartView.getHeight() : 0;
    }

    @Override
    public Base64Codec getChartSettings() {
        return currentSettings();
    }

    @Override
    public void onDataReceived(TimeSeriesKey key, TimeSeriesResponse response) {
        if (m_destroyed || response.isStale()) {
            return;
        }
        ChartView view = getChartView();
        markPeriod(key.getPeriod());
        if (response.getSeries() == null || response.getSeries().isEmpty()) {
            view.setModel(null);
            view.setStatusText(response.getStatusText());
            return;
        }
        view.setModel(new ScreenerCriteriaViewModel(response.getSeries(), key.getChartType(),
                m_controller instanceof ChartCallbacks ? ((ChartCallbacks) m_controller).getPriceRule() : null));
        view.setStatusText(null);
        if (m_controller instanceof ChartCallbacks) {
            view.setTraderLines(((ChartCallbacks) m_controller).getChartTrader().getLines());
        }
    }

    @Override
    public void onDataError(String message, TimeSeriesKey key) {
        if (m_destroyed) {
            return;
        }
        ChartView view = getChartView();
        view.setModel(null);
        view.setStatusText(message);
    }

    @Override
    public void onTraderLineTouched(ChartTraderLine line, MotionEvent event) {
        if (m_controller instanceof ChartCallbacks) {
            ((ChartCallbacks) m_controller).getChartTrader().onTraderLineTouched(line, event);
        }
    }
}
