/*
 * Shows a price chart for the currency pair the converter has chosen. startChart builds a record
 * for the pair's contract and puts a ChooserHolder view into chartHolder. After the first layout
 * pass it registers as record listener, sizes the chart and requests data through the
 * ChartSubscription's controller. stopChart and clearChart undo this: they unsubscribe the time
 * series, drop the listener and destroy the view. The chart height is taken from the surrounding
 * scroll view minus the disclaimer and slider heights.
 */
package atws.activity.converter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartView;
import atws.shared.chart.ChooserHolder;

import charting.OcaView;
import charting.RecordCallback;

import app.contract.ConidExchange;

import control.FeatureFlags;
import control.Record;
import control.ControlRegistry;

import converterui.ChartSubscription;

import fx.CurrencyRate;

import fxui.ScreenerCriteriaState;

import currency.ConverterSelection;

import columns.ActionBarConfig;
import columns.ColumnIds;

import utils.Logger;

/**
 * A Fragment containing the Converter chart.
 */
public class ConverterChartFragment extends BaseFragment<ChartSubscription> implements ChartCallbacks.RecordListener, OcaView {

    public ViewGroup chartHolder;
    public ChooserHolder chart;
    /**
     * The record whose chart is shown, or null when none is running. startChart compares against
     * it by identity.
     */
    public Record currentRecord;

    @Override
    public ChartSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return new ChartSubscription(subscriptionKey);
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        // The callback lives on the subscription and is made only when missing, so an existing one
        // is reused.
        ChartSubscription subscription = (ChartSubscription) getOrCreateSubscription2();
        if (subscription.getChartCallback() == null) {
            subscription.setChartCallback(new RecordCallback(this, createChartOptions()));
        }
    }

    @Override
    public View createViewGuarded(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View chartFragmentView = inflater.inflate(2131624263, container, false);
        chartHolder = (ViewGroup) chartFragmentView.findViewById(2131428364);
        return chartFragmentView;
    }

    @Override
    public void onBeforeDestroy() {
        // The chart is torn down before the base class runs its own teardown.
        clearChart();
        super.onBeforeDestroy();
    }

    private ChartCallbacks getController() {
        return ((ChartSubscription) getSubscription4()).getChartController();
    }

    @Override
    public ChartEventListener getChartEventListener() {
        return chart;
    }

    @Override
    public void onRecordChanged(Record record) {
        if (chart != null) {
            chart.updateRecord(record);
        }
    }

    public void startChart(ConverterSelection lastAcpEntry) {
        Logger.info("ConverterChartFragment.startChart() acp="+ lastAcpEntry);
        // A null selection stops any running chart.
        if (lastAcpEntry != null) {
            String conidEx = lastAcpEntry.getConidEx();
            ConidExchange contract = new ConidExchange(conidEx);
            Record r = ControlRegistry.getInstance().createRecordSimple(contract);
            Logger.info(" record=" + r);
            // Compared by reference: when createRecordSimple returns the same Record instance, the
            // running chart is kept and nothing is rebuilt.
            if (currentRecord != r) {
                // Stops the old chart before currentRecord is replaced, because stopChart
                // unsubscribes only while currentRecord is set.
                this.stopChart();
                currentRecord = r;
                ((ChartSubscription) this.getSubscription4()).setRecord(currentRecord);
                ChartCallbacks controller = getController();
                chart = new ChooserHolder(getActivity(), chartHolder, false, controller, ChartView.Mode.converter, currentRecord);
                chartHolder.addView(chart.getView());
                final ViewTreeObserver viewTreeObserver = chartHolder.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first callback, so the setup runs once per chart.
                        chartHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // stopChart may have cleared the chart before this layout pass ran.
                        if (ConverterChartFragment.this.chart == null) {
                            return;
                        }

                        chartHolder.requestLayout();
                        // Posted after requestLayout, so chartHolder has its new size when
                        // updateChartSize reads it; chart is checked again because it may be gone
                        // by then.
                        chartHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                if (chart == null) {
                                    return;
                                }

                                ChartCallbacks controller = getController();
                                controller.addRecordListener(ConverterChartFragment.this);
                                updateChartSize();
                                // Data is requested only after the listener is registered, so the
                                // first records reach the chart.
                                controller.requestChartData(currentRecord.getConidEx(), currentRecord);
                            }
                        });
                    }
                });
            }
        } else {
            stopChart();
        }
    }

    public final void stopChart() {
        // The time series is unsubscribed only while a record is set; clearChart runs in every
        // case.
        if (currentRecord != null) {
            ChartCallbacks host = this.getController();
            if (host != null) {
                host.unsubscribeTimeSeries();
            }

            currentRecord = null;
        }

        clearChart();
    }

    public final void clearChart() {
        // Views are removed even when no chart exists.
        chartHolder.removeAllViews();
        if (chart != null) {
            ChartCallbacks controller = this.getController();
            if (controller != null) {
                controller.removeRecordListener(this);
            }

            chart.destroy();
            chart = null;
        }
    }

    /** A rate of the chosen pair came: the chart shows the pair (the same pair leaves it as it is). */
    public void updateRate(CurrencyRate rate) {
        // Rates without a contract id are ignored.
        if (rate != null && rate.getConidEx() != null) {
            startChart(new ConverterSelection(rate.getConidEx()));
        }
    }

    /** A chart made again shows the pair the converter kept of the last one. */
    public void applyCriteria(ScreenerCriteriaState criteria) {
        if (criteria != null && criteria.getConidEx() != null) {
            startChart(new ConverterSelection(criteria.getConidEx()));
        }
    }

    /** The chart's space changed (the keyboard closed): it takes its size and asks for its data again. */
    public void reloadData() {
        ChartCallbacks controller = getController();
        // Nothing happens until a chart, a record and a controller all exist.
        if (chart != null && currentRecord != null && controller != null) {
            updateChartSize();
            controller.reloadChart();
        }
    }

    public void refreshChartLayout() {
        chartHolder.requestLayout();
        // Sizing is posted, so it reads the holder's dimensions after the requested layout.
        chartHolder.post(this::updateChartSize);
    }

    public void updateChartSize() {
        if (chart == null) {
            return;
        }
        int chartWidth = chartHolder.getWidth();
        Logger.debug("ConverterChartFragment.updateChartSize chartHolder: width=" + chartWidth + "; height=" + chartHolder.getHeight());
        // calculate height
        Activity activity = getActivity();
        View scroll = activity.findViewById(2131428643);
        // Without the scroll view, the chart keeps its current size.
        if (scroll != null) {
            int scrollHeight = scroll.getHeight();
            int disclaimerHeight = scroll.findViewById(2131428827).getHeight();
            int fragmentHeight = scroll.findViewById(2131428598).getHeight();
            int sliderHeight = activity.findViewById(2131430522).getHeight();
            // Example: scroll height 1200, disclaimer 150 and slider 100 give a chart height of
            // 950.
            int chartHeight = scrollHeight - disclaimerHeight - sliderHeight;
            Logger.debug(" scrollHeight=" + scrollHeight + "; disclaimerHeight=" + disclaimerHeight + "; fragmentHeight=" + fragmentHeight +  "; " +
                    "sliderHeight=" + sliderHeight + " => height=" + chartHeight);
            chart.setSize(chartWidth, chartHeight);
        }
    }

    public static ActionBarConfig createChartOptions() {
        // The main and secondary chart flags are always set; the two extra flags are added only
        // when extended chart data is enabled.
        ActionBarConfig options = new ActionBarConfig(ColumnIds.FLAG_CHART_MAIN, ColumnIds.FLAG_CHART_SECONDARY);
        if (FeatureFlags.isExtendedChartDataEnabled()) {
            options.add(ColumnIds.FLAG_FEATURE_EXTRA);
            options.add(ColumnIds.FLAG_WATCHLIST_EXTRA);
        }

        return options;
    }
}
