package app.lorrevik;

import app.contract.ConidExchange;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartState;
import atws.shared.chart.ChartView;

import control.Record;

import history.TimeSeriesPan;

import chart.ChartSettings;
import chartdata.ChartType;
import chartdata.TimeSeriesKey;

import atws.shared.persistent.PersistentSettings;

/**
 * Chart subscription for the Exit Strategy screen, using the
 * {@link ChartView.Mode#lorreVik} chart mode.
 */
public class LorreVikChartSubscription extends ChartCallbacks {

    /**
     * Every key from this class is built with the lorreVik chart mode passed here.
     */
    public LorreVikChartSubscription(final BaseActivityScreen baseActivityScreen) {
        super(baseActivityScreen, true, new ChartState(ChartView.Mode.lorreVik, true));
    }

    /**
     * Study configuration changes are ignored; the key always takes its study config from
     * ChartCallbacks.getStudies for the record's security type.
     */
    public void onStudyConfigChanged(String studyConfig) {
        /* no-op */
    }

    /**
     * Subscription changes need no handling here.
     */
    @Override public void onSubscriptionChanged(TimeSeriesKey timeSeriesKey) {
        /* no-op */
    }

    @Override
    public String getSubscriptionName() {
        return "LorreVikChartSubscription";
    }

    @Override
    public TimeSeriesKey buildTimeSeriesKey(final Record r, final ConidExchange re) {
        String secType = r.getSecType();
        final ChartSettings chartSettings = r.getChartSettings();
        // The flag is set only when the global chart setting is on and this record's chart is
        // auto-scaled.
        boolean isOrthogonalParalyzedToChart = PersistentSettings.instance.isChartOrth() && chartSettings.isAutoScale();
        String chartHeader = chartSettings.buildConfig(secType);

        // Chart type is always LINE with a fixed "2m" argument, whatever the record's settings
        // say.
        return new TimeSeriesKey(re, chartHeader, "2m", null, ChartType.LINE, null, null, null, isOrthogonalParalyzedToChart, getStudies(secType), TimeSeriesPan.NONE);
    }
}
