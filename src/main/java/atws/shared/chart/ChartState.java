package atws.shared.chart;

import android.os.Bundle;

import atws.shared.persistent.PersistentSettings;

import chartdata.ChartType;

import control.PriceRule;

import utils.Logger;

/**
 * What a chart shows, kept while its screen comes and goes: where it is (mode), whether it is the
 * full-screen chart, the period, the chart type (the user's setting), whether the user picks a
 * price on it, and the price rule of its contract.
 */
public class ChartState {
    private static final String PERIOD = "chart.period";
    private static final String CHART_TYPE = "chart.type";
    private static final String PRICE_SELECT = "chart.priceSelect";

    private ChartView.Mode m_mode;
    private final boolean m_fullScreen;
    private String m_period;
    private ChartType m_chartType = ChartType.DEFAULT;
    private boolean m_priceSelect;
    private PriceRule m_priceRule;

    public ChartState(ChartView.Mode mode, boolean fullScreen) {
        m_mode = mode;
        m_fullScreen = fullScreen;
        onResume();
    }

    public ChartState(ChartView.Mode mode) {
        this(mode, false);
    }

    public static boolean isLogEnabled() {
        return Logger.isDebugEnabled();
    }

    public ChartView.Mode getMode() {
        return m_mode;
    }

    public void setMode(ChartView.Mode mode) {
        m_mode = mode;
    }

    public boolean isFullScreen() {
        return m_fullScreen;
    }

    public String getPeriod() {
        return m_period;
    }

    public void setPeriod(String period) {
        m_period = period;
    }

    public ChartType getChartType() {
        return m_chartType;
    }

    /** Sets the chart type and keeps it as the user's setting. */
    public void setChartType(ChartType chartType) {
        m_chartType = chartType;
        PersistentSettings settings = PersistentSettings.instance;
        if (settings != null) {
            settings.setChartType(chartType.getCode());
        }
    }

    public boolean isPriceSelect() {
        return m_priceSelect;
    }

    public void setPriceSelect(boolean priceSelect) {
        m_priceSelect = priceSelect;
    }

    public void setPriceRule(PriceRule priceRule) {
        m_priceRule = priceRule;
    }

    public PriceHelper getPriceHelper() {
        return new PriceHelper(m_priceRule);
    }

    /** Takes the chart type from the user's setting again (another screen may have changed it). */
    public void onResume() {
        PersistentSettings settings = PersistentSettings.instance;
        String code = settings != null ? settings.getChartType() : null;
        if (code != null) {
            m_chartType = ChartType.fromCode(code);
        }
    }

    public void save(Bundle bundle) {
        bundle.putString(PERIOD, m_period);
        bundle.putString(CHART_TYPE, m_chartType.getCode());
        bundle.putBoolean(PRICE_SELECT, m_priceSelect);
    }

    public void restore(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(PERIOD)) {
            m_period = bundle.getString(PERIOD);
        }
        if (bundle.containsKey(CHART_TYPE)) {
            m_chartType = ChartType.fromCode(bundle.getString(CHART_TYPE));
        }
        m_priceSelect = bundle.getBoolean(PRICE_SELECT, m_priceSelect);
    }
}
