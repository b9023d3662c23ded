/*
 * Feeds the post-trade chart. setRecord stores the contract's record and activates the chart, and
 * createChartRequest builds the time series request, preferring a one-month period. Chart events
 * go to the attached post-trade fragment's listener while one is attached, and to the base
 * listener otherwise. Removing that listener clears it.
 */
package app.lorrevik;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartUtils;
import atws.shared.chart.ChartView;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

import chart.ChartSettings;
import chartdata.ChartType;
import chartdata.TimeSeriesKey;

import app.contract.Contract;
import app.contract.ConidExchange;

import control.Record;

import history.TimeSeriesPan;

import java.util.List;

import common.StringUtils;

import utils.CapabilitySet;
import utils.ContractPredicate;
import utils.Logger;

/**
 * Chart page subscription.
 */
public class PostTradeChartSubscription extends ChartCallbacks {

    public PostTradeChartSubscription(BaseActivityScreen activityScreen) {
        super(activityScreen, true, ChartView.Mode.postTradeExperience);
    }

    /** The post-trade fragment whose chart shows this data; null while none is attached. */
    private ChartListener m_chartListener;

    public void attachFragment(ChartListener listener) {
        m_chartListener = listener;
    }

    @Override
    public void removeListener(ChartListener listener) {
        // Cleared only when it is the attached listener, so removing a different listener keeps
        // the attached fragment.
        if (m_chartListener == listener) {
            m_chartListener = null;
        }
        super.removeListener(listener);
    }

    @Override
    public ChartEventListener currentEventListener() {
        ChartListener listener = m_chartListener;
        // Read once into a local so that the null check and the call see the same value.
        return listener != null ? listener.getChartListener() : super.currentEventListener();
    }

    /** Shows the contract's record: its price history is asked. */
    public void setRecord(Contract contract, Record record) {
        putRecord(contract.conidExchange(), record);
        setSubscribed(contract, true);
    }

    /** Starts or stops the chart's price history of the contract. */
    public void setSubscribed(Contract contract, boolean subscribed) {
        if (subscribed) {
            activate();
        } else {
            // Stopping unsubscribes the time series; starting activates the whole subscription.
            unsubscribeTimeSeries();
        }
    }

    @Override
    public String getTypeName() {
        return "PostTradeExperienceChartSubscription";
    }

    @Override
    public void onPeriodChanged(String period) {
    }

    @Override
    public TimeSeriesKey createChartRequest(Record record, ConidExchange conId) {
        String symbol = record.getSymbol();
        ChartSettings chartSettings = record.getChartSettings();
        // Extended hours are used only when the setting is on and the chart settings support them.
        boolean ignoreRth = PersistentSettings.instance.isExtendedHoursEnabled() && chartSettings.supportsExtendedHours();
        String tab = chartSettings.getTab(symbol);
        CapabilitySet periods = chartSettings.getPeriods(symbol);
        List<String> oneMonthPeriods = BaseUIUtil.filterListWith(periods, oneMonthFilter);
        // The first "1m" entry is chosen if present, else the last period, else "1m". For example,
        // periods ["1d","1m","1y"] give "1m", and ["1d","1y"] give "1y".
        String period;
        if (!Logger.isEmpty(oneMonthPeriods)) {
            period = oneMonthPeriods.get(0);
        } else if (!Logger.isEmpty(periods)) {
            period = periods.getString(periods.size() - 1);
        } else {
            period = "1m";
        }
        return new TimeSeriesKey(conId, tab, period, null, ChartType.DEFAULT,
                null, null, null, ignoreRth, ChartUtils.getChartStyle(symbol), TimeSeriesPan.NONE);
    }

    /**
     * Accepts only the exact string "1m"; the cast requires every item checked to be a String.
     */
    public static ContractPredicate oneMonthFilter = new ContractPredicate() {
        @Override
        public boolean accept(Object obj) {
            return isMonthPeriod((String) obj);
        }

        public boolean isMonthPeriod(String period) {
            return StringUtils.isEqual("1m", period);
        }
    };

    @Override
    public void onChartLoaded(TimeSeriesKey key) {
    }
}
