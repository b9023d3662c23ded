/*
 * Shows a contract's margin requirement fields in a collapsible section built from the shared
 * margin section descriptor. The constructor reads the security type from the host's record and,
 * when that type is known, runs onDataChanged. onDataChanged stores the type as the margin mode,
 * rebuilds the flags and the field panel, and asks the controller to refresh for that market type.
 * Record updates show the section only when some margin value is present, and refresh the field
 * panel while the section is expanded.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;
import app.contract.SecurityType;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import common.StringUtils;

import control.Record;

import java.util.ArrayList;

import columns.ActionBarConfig;

public class MarginInfoSection extends BaseCdSectionWrapper {

    /**
     * Static and not final, so reassigning it affects only sections constructed afterwards.
     */
    public static SectionDescriptor persistentConfig = SectionDescriptor.MARGIN_SECTION;
    public ActionBarConfig flagsList;
    public MarginFieldsPanel flagsHelper;
    public SecurityType marginMode;

    public MarginInfoSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(persistentConfig.getKey(), container, host, contract, R.layout.cd_margin_info_section_content, persistentConfig.getTitle());
        SecurityType type = SecurityType.fromCode(host.getRecord().getSecType());
        if (!SecurityType.isUnknownOrNull(type)) {
            onDataChanged(type);
        }
    }

    @Override
    public ActionBarConfig createState() {
        return flagsList;
    }

    @Override
    public void bindData(Object data) {
    }

    @Override
    public View bindHeader(String title) {
        View headerView = super.bindHeader(title);

        ViewGroup container = (ViewGroup) headerView.findViewById(R.id.detailsContainer);
        LayoutInflater.from(headerView.getContext()).inflate(R.layout.cd_margin_fields_panel, container);
        // The appendix label inside the inflated panel is linked to the margin-info help topic.
        UserSettings.setHelpLink(container.findViewById(R.id.appendix_label), "android_margin_info");
        return headerView;
    }

    @Override
    public void onContentCreated() {
        // The content starts hidden; onRecordUpdated later sets root visibility from the record's
        // margin values.
        BaseUIUtil.setVisibleOrGone(getView(), false);
    }

    @Override
    public void onRecordUpdated(Record rec) {
        boolean visible = isMarginVisible(rec);
        setRootVisible(visible);

        if (isExpanded() && flagsHelper != null) {
            // The fill color is derived from the record's change direction and passed to the panel
            // refresh.
            int fill = BaseUIUtil.getColorCodeForRecord(rec, rec.getChangeDirection(), false);
            flagsHelper.refresh(rec, fill);
        }
    }

    /**
     * Section title gets hidden if all margin fields used by the section have empty values.
     */
    public final boolean isMarginVisible(Record rec) {
        // One non-empty value among the six fields makes the section visible; only when all six
        // are empty is it hidden.
        return StringUtils.isNotEmpty(ContractDetailsMarketField.MARGIN_INITIAL_LONG.recordValue(rec)) ||
                StringUtils.isNotEmpty(ContractDetailsMarketField.MARGIN_INITIAL_SHORT.recordValue(rec)) ||
                StringUtils.isNotEmpty(ContractDetailsMarketField.MARGIN_INITIAL.recordValue(rec)) ||
                StringUtils.isNotEmpty(ContractDetailsMarketField.MARGIN_MAINTENANCE_LONG.recordValue(rec)) ||
                StringUtils.isNotEmpty(ContractDetailsMarketField.MARGIN_MAINTENANCE_SHORT.recordValue(rec)) ||
                StringUtils.isNotEmpty(ContractDetailsMarketField.MARGIN_MAINTENANCE.recordValue(rec));
    }

    public void setupFlags() {
        // marginMode is dereferenced here, so it must be set first. Only the margin security type
        // gets MARGIN_FLAGS; any other type gets an empty flags list and a hidden view.
        if (marginMode.equals(SecurityType.MARGIN_TYPE)) {
            flagsList = ContractDetailsMarketField.createFlagsList(ContractDetailsMarketField.MARGIN_FLAGS);
        } else {
            flagsList = ContractDetailsMarketField.createFlagsList(new ArrayList());
            getView().setVisibility(View.GONE);
        }

        ViewGroup body = getBody();
        // The panel is always built over MARGIN_FLAGS, whatever the mode, and its separator and
        // hint are hidden.
        flagsHelper = new MarginFieldsPanel(getHost(), getDataSource(), ContractDetailsMarketField.MARGIN_FLAGS, body);
        body.findViewById(R.id.separator).setVisibility(View.GONE);
        body.findViewById(R.id.margin_hint).setVisibility(View.GONE);
    }

    @Override
    public void onDataChanged(SecurityType type) {
        // Repeating the current type does nothing, so the panel is rebuilt and the controller
        // updated only on a real change. The first call always proceeds, because marginMode starts
        // null and equals(null) is false.
        if (!type.equals(this.marginMode)) {
            super.onDataChanged(type);
            this.marginMode = type;
            setupFlags();
            ContractDetailsSubscription2 controller = getController();
            controller.setMarketType(marginMode);
            controller.requestUpdate(true);
        }
    }
}
