package atws.activity.contractdetails2;

import atws.app.R;

import android.view.View;
import android.view.ViewGroup;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;

import columns.ActionBarConfig;

import control.Record;

import java.util.List;

/**
 * A section that shows a fixed list of the record's market fields in a two-column panel (the stock
 * information, the key statistics and the option sections). It subscribes to its fields and
 * refreshes the panel while expanded.
 */
public abstract class FieldsCdSection extends BaseCdSectionWrapper {
    public MarginFieldsPanel fieldsPanel;

    public FieldsCdSection(SectionDescriptor descriptor, ViewGroup container, ContractDetailsHost host, Contract contract) {
        this(descriptor.getKey(), descriptor.getTitle(), container, host, contract);
    }

    public FieldsCdSection(String key, String title, ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(key, container, host, contract, R.layout.cd_margin_info_section_content, title);
    }

    /** The fields the section shows, in order (a constant: it is read while the base constructor runs). */
    public abstract List<ContractDetailsMarketField> fields();

    @Override
    public ActionBarConfig createState() {
        return ContractDetailsMarketField.createFlagsList(fields());
    }

    @Override
    public void bindData(Object data) {
    }

    @Override
    public void onContentCreated() {
        ViewGroup body = getBody();
        fieldsPanel = new MarginFieldsPanel(getHost(), getDataSource(), fields(), body);
        // The panel is the margin section's: its separator and margin hint are not these fields'.
        View separator = body.findViewById(R.id.separator);
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }
        View hint = body.findViewById(R.id.margin_hint);
        if (hint != null) {
            hint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecordUpdated(Record rec) {
        if (isExpanded() && fieldsPanel != null) {
            fieldsPanel.refresh(rec, BaseUIUtil.getColorCodeForRecord(rec, rec.getChangeDirection(), false));
        }
    }
}
