/*
 * Debug tab that asks for a performance chart for a typed ticker and draws it.
 * PerfDetailsPresenter, the fragment's subscription, holds the current title and chart data.
 * requestPerformanceChart clears the data, sets a "generating" title, and sends a
 * PerformanceRequest through ControlRegistry. The error and data callbacks update those fields and
 * push them to the fragment if one is attached. attachFragment replays the stored state, so a
 * fragment that attaches again still sees the latest result.
 */
package atws.activity.debug;

import atws.app.R;
import common.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.chart.profit.PerformanceChartView;

import control.ControlRegistry;

import resources.ResourceStrings;

import java.util.List;

import performance.ChooserHolder;
import performance.PerformanceRequest;

import chartdata.PerformanceChartData;

import utils.Logger;

public class PerfDetailsChartTestFragment extends BaseFragment<PerfDetailsChartTestFragment.PerfDetailsPresenter> {

    public PerformanceChartView chartView;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perf_details_chart_test, container, false);

        chartView = view.findViewById(R.id.performanceChartView);

        view.findViewById(R.id.btn_refresh).setOnClickListener(this::onRefreshClicked);

        return view;
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // The presenter is fetched or created here, on restore. requestChart relies on
        // getSubscription4() returning it.
        getOrCreateSubscription2();
    }

    @Override
    public PerfDetailsPresenter createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return new PerfDetailsPresenter(subscriptionKey);
    }

    private void onRefreshClicked(final View view) {
        requestChart();
    }

    /**
     * An empty or whitespace-only ticker is ignored. Otherwise the label shows the generating text
     * at once, before the request is sent.
     */
    public final void requestChart() {
        final EditText eTicker = getRootView().findViewById(R.id.eTicker);
        String ticker = eTicker.getText().toString().trim();
        if (StringUtils.isNotEmpty(ticker)) {
            chartView.setLabel(ResourceStrings.getString(R.string.CHART_GENERATING_CHART));
            getSubscription4().requestPerformanceChart(ticker);
        }
    }
    
    /**
     * A non-empty title wins: it is shown as the label and the current chart stays as it is. Chart
     * data is applied only when the title is empty. If both are empty, nothing changes.
     */
    public final void applyChart(final String title, List chartData) {
        if (StringUtils.isNotEmpty(title)) {
            chartView.setLabel(title);
        } else if (chartData != null) {
            final PerformanceChartData data = new PerformanceChartData(chartData);
            chartView.setChartData(data);
        }
    }

    public String toString() {
        return "PDChart";
    }

    public static class PerfDetailsPresenter extends ActionHelper {
        /**
         * The state lives in the presenter rather than in the fragment, so a recreated fragment
         * can get it back through attachFragment.
         */
        public List chartData;
        public String title;

        public PerfDetailsPresenter(SubscriptionKey subscriptionkey) {
            super(subscriptionkey);
        }

        @Override
        public void onSubscribe() {
            // no op
        }

        @Override
        public void onUnsubscribe() {
            // no op
        }

        @Override
        public void attachFragment(ActivityCallbacks activitycallbacks) {
            super.attachFragment(activitycallbacks);
            // When a fragment attaches, it gets the current state at once. On a new presenter,
            // title and chartData are both null, so nothing is drawn.
            updateFragmentChart(activitycallbacks);
        }

        public final void updateFragmentChart(ActivityCallbacks activitycallbacks) {
            // This assumes that the attached callbacks object is a PerfDetailsChartTestFragment;
            // any other type would fail on the cast.
            PerfDetailsChartTestFragment.updateChart((PerfDetailsChartTestFragment) activitycallbacks, title, chartData);
        }

        public void requestPerformanceChart(String ticker) {
            // State is reset before the request goes out, so a fragment that attaches while the
            // request is pending shows the generating label instead of the old data.
            chartData = null;
            title = ResourceStrings.getString(R.string.CHART_GENERATING_CHART);
            PerformanceRequest requestPerformanceRequest = PerformanceRequest.create(ticker, 1);
            ControlRegistry.getInstance().sendTrigger(requestPerformanceRequest, new ChooserHolder() {

                @Override
                public void onError(String errorText) {
                    Logger.error("performanceChartRequest error: " + errorText);
                    // The error text becomes the title, so applyChart shows it as the label and
                    // does not draw data.
                    PerfDetailsPresenter.this.title = errorText;
                    notifyFragment();
                }

                @Override
                public void onChartData(final List iPerformanceChartDatas, final String fromEqPrice) {
                    // Clearing the title makes applyChart draw the new data instead of showing a
                    // label.
                    PerfDetailsPresenter.this.title = null;
                    chartData = iPerformanceChartDatas;
                    notifyFragment();
                }

                public final void notifyFragment() {
                    // When no fragment is attached, the result stays in the presenter and is shown
                    // on the next attachFragment.
                    final ActivityCallbacks activityCallbacks = PerfDetailsPresenter.this.getActivityCallbacks();
                    if (activityCallbacks != null)
                        PerfDetailsPresenter.refreshFragment(PerfDetailsPresenter.this, activityCallbacks);
                }
            });
        }

        private static void refreshFragment(PerfDetailsPresenter presenter, ActivityCallbacks activityCallbacks) {
            presenter.updateFragmentChart(activityCallbacks);
        }
    }

    private static void updateChart(PerfDetailsChartTestFragment fragment, String title, List chartData) {
        fragment.applyChart(title, chartData);
    }


}
