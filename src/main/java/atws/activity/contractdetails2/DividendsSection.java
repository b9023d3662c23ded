package atws.activity.contractdetails2;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.contract.Contract;
import atws.app.R;
import atws.shared.persistent.SectionDescriptor;
import common.StringUtils;
import control.ControlRegistry;
import control.Record;
import dividends.ContractAdjustment;

/**
 * The contract's dividends and other corporate actions (its contract adjustments, from the
 * server's history of the contract): a row each with its title, amount and ex-date. They are asked
 * for once the section's content is built. An option's coming dividend expands the section once
 * (setAutoExpanded).
 */
public class DividendsSection extends BaseCdSectionWrapper {
    private boolean m_autoExpanded;
    private boolean m_requested;

    public DividendsSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.DIVIDENDS.getSectionKey(), container, host, contract, R.layout.cd_dividends_section, SectionDescriptor.DIVIDENDS.getTitle());
    }

    @Override
    public void bindData(Object dataTree) {
    }

    @Override
    public void onContentCreated() {
        super.onContentCreated();
        Record record = getHost().getRecord();
        if (!m_requested && record != null) {
            m_requested = true;
            ControlRegistry.getInstance().sendHistoricalRequest(record.getConidEx(), items -> {
                List<ContractAdjustment> adjustments = new ArrayList<>();
                for (Object item : items) {
                    adjustments.add(ContractAdjustment.fromJson((JSONObject) item));
                }
                getView().post(() -> showAdjustments(adjustments));
            });
        }
    }

    public void showAdjustments(List<ContractAdjustment> adjustments) {
        LinearLayout list = getBody().findViewById(R.id.dividends_list);
        if (list == null) {
            return;
        }
        list.removeAllViews();
        for (ContractAdjustment adjustment : adjustments) {
            TextView row = new TextView(list.getContext());
            row.setText(adjustment.title() + "  " + StringUtils.nullToEmpty(adjustment.amount()) + "  " + StringUtils.nullToEmpty(adjustment.date()));
            list.addView(row);
        }
    }

    public boolean isAutoExpanded() {
        return m_autoExpanded;
    }

    /** True expands the section (once: the flag stays). */
    public void setAutoExpanded(boolean autoExpanded) {
        m_autoExpanded = autoExpanded;
        if (autoExpanded && !isExpanded()) {
            setExpanded(true);
        }
    }
}
