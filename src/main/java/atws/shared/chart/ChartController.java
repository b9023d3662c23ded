/*
 * Gives access to a chart's hosting screen, its screen logic and its RecordCallback subscription,
 * which setChartSubscription can replace; FullScreenChartLogic.initialize installs one only when
 * none is set.
 */
package atws.shared.chart;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartScreenLogic;

import records.RecordCallback;

public interface ChartController {
    BaseActivityScreen getFragmentActivity();

    RecordCallback getChartSubscription();

    ChartScreenLogic getChartActivity();

    void setChartSubscription(RecordCallback subscription);
}
