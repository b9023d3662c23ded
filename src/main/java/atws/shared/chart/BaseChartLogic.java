package atws.shared.chart;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.contract.Contract;

import atws.app.R;
import atws.shared.activity.base.ChartScreenLogic;

import contractdetails.ContractDetailsData;

import control.ControlRegistry;
import control.Record;

/**
 * The chart of a chart screen: the chart holder, made on first use in the screen's chart container
 * (R.id.chart_container), and what the screen needs of it (its record, its event listener).
 */
public abstract class BaseChartLogic {
    private ChooserHolder m_holder;
    private boolean m_destroyed;
    private Record m_record;

    /** The chart part of the screen's subscription. */
    public abstract ChartScreenLogic getChartActivity();

    /** Makes the chart holder in parent. */
    public ChooserHolder createChartView(ViewGroup parent) {
        ChartScreenLogic logic = getChartActivity();
        return new ChooserHolder(logic.getActivity(), parent, true, logic, logic.getChartState().getMode(), getChartConfig());
    }

    /** The chart holder; made and added to the screen's chart container when the screen has one. */
    public ChooserHolder getChartHolder() {
        if (m_holder == null && !m_destroyed) {
            ChartScreenLogic logic = getChartActivity();
            Activity activity = logic != null ? logic.getActivity() : null;
            ViewGroup container = activity != null ? (ViewGroup) activity.findViewById(R.id.chart_container) : null;
            if (container != null) {
                ChooserHolder holder = createChartView(container);
                if (holder != null) {
                    container.addView(holder.createView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    m_holder = holder;
                }
            }
        }
        return m_holder;
    }

    public ChartEventListener getEventListener() {
        return getChartHolder();
    }

    /** The record the chart shows. */
    public Record getChartConfig() {
        return getRecord();
    }

    /** The record of the screen's contract once getContract found it, else the chart's. */
    public Record getRecord() {
        if (m_record != null) {
            return m_record;
        }
        ChartScreenLogic logic = getChartActivity();
        return logic != null ? logic.getRecord() : null;
    }

    /** The contract of the chart screen: the one its intent names, else its record's. */
    public Contract getContract(Activity activity, View root) {
        ContractDetailsData data = ContractDetailsData.fromIntent(activity.getIntent());
        if (data != null) {
            m_record = ControlRegistry.getInstance().getRecord(data.getRecordKey());
            return data.getContract();
        }
        Record record = getRecord();
        return record != null ? record.getContract() : new Contract((String) null);
    }

    public void onRecordChanged(Record record) {
        ChooserHolder holder = m_holder;
        if (holder != null) {
            holder.updateRecord(record);
        }
    }

    public void destroy() {
        m_destroyed = true;
        if (m_holder != null) {
            m_holder.destroy();
            m_holder = null;
        }
    }
}
