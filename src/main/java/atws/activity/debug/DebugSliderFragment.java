/*
 * Shows three sparkline charts, each fed 32 sample points built in a different way: raw values
 * converted with toChartData, ready-made chart data, and live chart data. Only the third chart is
 * set to not halted. The tab needs no data feed, so createSubscription returns the shared
 * BaseSubscription.t. The tab title comes from toString().
 */
package atws.activity.debug;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.chart.sparkline.SparklineChartView;
import atws.shared.chart.sparkline.SparklineSampleData;

public class DebugSliderFragment extends BaseFragment<BaseSubscription> {
    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        // no op
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.debug_slider_fragment, container, false);

        final SparklineChartView sparklineChartView1 = v.findViewById(R.id.spark_view1);
        final SparklineChartView sparklineChartView2 = v.findViewById(R.id.spark_view2);
        final SparklineChartView sparklineChartView3 = v.findViewById(R.id.spark_view3);

        SparklineSampleData.Companion sampleData = SparklineSampleData.Companion;
        // All three charts use the same point count, so the three ways of building sample data can
        // be compared side by side.
        final int size = 32;

        sparklineChartView1.setChartData(sampleData.toChartData(sampleData.generateValues(size)));

        sparklineChartView2.setChartData(sampleData.generateChartData(size));

        sparklineChartView3.setChartData(sampleData.generateLiveChartData(size));
        // Only the live chart is told it is not halted; the two static charts keep their default
        // state.
        sparklineChartView3.setHalted(false);

        return v;
    }

    @Override
    public String toString() {
        return "Histograms Slider";
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return BaseSubscription.t;
    }

}
