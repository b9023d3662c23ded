package app.contractdetails.chart;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartView;

import control.Record;

import subscription.SectionSubscription;

/**
 * Subscription of the chart section of contract details 4: the section's chart (its price history
 * from the server, state and settings) lives here, so that it outlives the section's view and the
 * full-screen chart opened from the section takes it over. The chart is asked for its data while
 * the section is active.
 */
public class ChartSectionSubscription extends SectionSubscription {

    private final ChartCallbacks m_chart;

    public ChartSectionSubscription(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic logic,
                                    ContractDetails4SectionDescriptor sectionDescriptor, ContractDetailsModel model) {
        super(key, logic, model, sectionDescriptor);
        m_chart = new ChartCallbacks(this, false, ChartView.Mode.contractDetails4);
        setContentLoader(m_chart);
        Record record = getRecord();
        if (record != null) {
            m_chart.putRecord(record.conidExchange(), record);
        }
    }

    /** The section's chart. */
    public ChartCallbacks getChartSubscription() {
        return m_chart;
    }

    /** The chart as the full-screen chart takes it over. */
    public ChartCallbacks getChartActivity() {
        return m_chart;
    }

    @Override
    public void onDeactivated() {
        m_chart.unsubscribeTimeSeries();
    }

    @Override
    public String getSubscriptionName() {
        return "ContractDetails4ChartSectionSubscription";
    }
}
