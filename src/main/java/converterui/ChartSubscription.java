package converterui;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartView;

import charting.RecordCallback;

import control.Record;

import fxui.ScreenerCriteriaState;

/**
 * The converter chart's subscription: the chart of the chosen pair (its price history, state and settings,
 * in the converter's mode) and the follower of the pair's record, so that they outlive the chart's view.
 * The converter keeps it (ScreenerCriteriaState): a chart made again shows the same pair.
 */
public class ChartSubscription extends BaseActivityScreen implements ScreenerCriteriaState {
    private final ChartCallbacks m_chart;
    private RecordCallback m_chartCallback;
    private Record m_record;

    public ChartSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
        m_chart = new ChartCallbacks(this, false, ChartView.Mode.converter);
    }

    public ChartCallbacks getChartController() {
        return m_chart;
    }

    public RecordCallback getChartCallback() {
        return m_chartCallback;
    }

    public void setChartCallback(RecordCallback callback) {
        if (m_record != null && m_chartCallback != null) {
            m_record.unsubscribe(m_chartCallback);
        }
        m_chartCallback = callback;
        if (m_record != null && callback != null) {
            m_record.subscribe(callback);
        }
    }

    /** The chart shows this record now: the follower leaves the last one and follows it. */
    public void setRecord(Record record) {
        if (m_record != null && m_chartCallback != null) {
            m_record.unsubscribe(m_chartCallback);
        }
        m_record = record;
        if (record != null) {
            m_chart.putRecord(record.conidExchange(), record);
            if (m_chartCallback != null) {
                record.subscribe(m_chartCallback);
            }
        }
    }

    @Override
    public String getConidEx() {
        return m_record != null ? m_record.getConidEx() : null;
    }

    @Override
    public void onUnsubscribe() {
        if (m_record != null && m_chartCallback != null) {
            m_record.unsubscribe(m_chartCallback);
        }
        m_chart.unsubscribeTimeSeries();
        super.onUnsubscribe();
    }
}
