/*
 * Shows market flags for one contract: a single top flag in the section header and, when expanded,
 * the remaining flags plus margin data in a MarginFieldsPanel. The security type picks which flag
 * lists apply. onDataChanged reruns that choice only when the type changes, rebuilding both column
 * configs, the header view and the panel, and pushing the type to the subscription. Record updates
 * feed the header view and, if expanded, the panel. While the section is hidden, updates instead
 * decide whether it should appear: the contract is looked up once and, for an unknown type, a
 * listener waits for the details column.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;
import app.contract.ConidExchange;
import app.contract.SecurityType;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.StringUtils;
import resources.ResourceStrings;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;
import control.Record;
import control.RecordListener;
import control.FieldFilter;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class MarketFlagsSection extends BaseCdSectionWrapper {
    public static SectionDescriptor persistenceType = SectionDescriptor.MARKET_FLAGS;

    public SecurityType marketType;

    public RecordListener recordListener;

    public Record record;

    public List<ContractDetailsMarketField> flags;
    public List<ContractDetailsMarketField> topFlags;
    public List<ContractDetailsMarketField> nonTopFlags;

    public ActionBarConfig bodyFlagList;
    public ActionBarConfig topFlagList;

    public MarketFlagsView topFlagView;

    public MarginFieldsPanel flagsPanel;

    public MarketFlagsSection(ViewGroup parent, ContractDetailsHost host, Contract contract) {
        super(persistenceType.getSectionKey(), parent, host, contract,
                R.layout.contract_details_section_market_flags, persistenceType.getTitleResId());

        // The type is read from the host's record; an unknown or missing type defers setup until
        // onDataChanged is called later.
        SecurityType type = SecurityType.fromCode(host.getRecord().getSecType());
        if (!SecurityType.isUnknownOrNull(type)) {
            onDataChanged(type);
        }
    }

    @Override
    public ActionBarConfig createState() {
        // Collapsed, the record is asked only for the top flag's columns; expanded, for all flags.
        return isExpanded() ? bodyFlagList : topFlagList;
    }

    @Override
    public void bindData(Object security) {
    }

    @Override
    public View bindHeader(String secId) {
        View v = super.bindHeader(secId);
        ViewGroup panel = v.findViewById(R.id.fields_panel);
        // Adds the cd2_header layout inside the header's fields panel, where MarketFlagsView later
        // finds its label and value views.
        LayoutInflater.from(v.getContext()).inflate(R.layout.cd2_header, panel);
        return v;
    }

    @Override
    public void onContentCreated() {
        BaseUIUtil.setVisibleOrGone(getView(), false);
    }

    @Override
    public void onRecordUpdated(Record r) {
        String symbol = r.getSymbol();
        // Colour code derived from the record and its symbol; both the top view and the panel
        // interpret it.
        int rc = BaseUIUtil.getColorCodeForRecord(r, symbol, false);
        if (isVisible()) {
            if (topFlagView != null) {
                topFlagView.updateFromRecord(r, rc);
            }

            // The panel is refreshed only while expanded, so a collapsed section keeps the panel's
            // last values until an update arrives while expanded.
            if (isExpanded()) {
                if (flagsPanel != null) {
                    flagsPanel.refresh(r, rc);
                }
            }
        } else {
            String conidExchange = r.getConidEx();
            if (StringUtils.isNotEmpty(conidExchange)) {
                // The lookup runs once; later hidden updates with a stored record do nothing.
                if (record == null) {
                    record = ControlRegistry.getInstance().getOrCreatePrimaryFilter().findContract(new ConidExchange(conidExchange), null, null);
                    SecurityType type = SecurityType.fromCode(record.getSecType());
                    // An unknown type defers the decision to a listener that waits for the details
                    // column.
                    if (type == SecurityType.UNKNOWN) {
                        recordListener = new SectionRefreshListener();
                        record.addListener(recordListener);
                    } else {
                        setRootVisible(type != SecurityType.CASH);
                    }
                }
            }
        }
    }

    public final ActionBarConfig buildFlagList(List<ContractDetailsMarketField> fields) {
        ActionBarConfig config = ContractDetailsMarketField.createFlagsList(fields);
        // CFD contracts also request the CFD flag column on top of the flag fields.
        if (marketType == SecurityType.CFD) {
            config.add(ColumnIds.CFD_FLAG);
        }
        return config;
    }

    public void selectFlags() {
        // onDataChanged sets marketType before calling this, so it is not null here.
        if (marketType.equals(SecurityType.STOCK)) {
            flags = ContractDetailsMarketField.STK_FLAGS;
            topFlags = ContractDetailsMarketField.STK_CFD_TOP_FLAG;
        } else if (marketType.equals(SecurityType.CFD)) {
            flags = ContractDetailsMarketField.CFD_FLAGS;
            topFlags = ContractDetailsMarketField.STK_CFD_TOP_FLAG;
        } else if (marketType.equals(SecurityType.FUTURE)) {
            flags = ContractDetailsMarketField.FUT_FLAGS;
            topFlags = ContractDetailsMarketField.FUT_TOP_FLAG;
        } else if (marketType.equals(SecurityType.FOP) ||
                marketType.equals(SecurityType.BAG)) {
            flags = ContractDetailsMarketField.FOP_BAG_FLAGS;
            topFlags = ContractDetailsMarketField.OPT_FOP_BAG_TOP_FLAG;
        } else if (marketType.equals(SecurityType.OPTION)) {
            flags = ContractDetailsMarketField.OPT;
            topFlags = ContractDetailsMarketField.OPT_FOP_BAG_TOP_FLAG;
        } else if (marketType.equals(SecurityType.INDEX)) {
            flags = ContractDetailsMarketField.IND_FLAGS;
            topFlags = ContractDetailsMarketField.IND_TOP_FLAG;
        } else if (marketType.equals(SecurityType.WARRANT) || marketType.equals(SecurityType.IOPT)) {
            flags = ContractDetailsMarketField.WAR_IOPT_FLAGS;
            topFlags = ContractDetailsMarketField.WAR_IOPT_TOP_FLAG;
        } else if (marketType.equals(SecurityType.CASH) || marketType.equals(SecurityType.COMMODITY)) {
            flags = ContractDetailsMarketField.CASH_CMDY_FLAGS;
            topFlags = ContractDetailsMarketField.CASH_CMDY_TOP_FLAG;
        } else {
            // Unlisted types get empty lists and a hidden view; the header view and panel are
            // still built, with no fields.
            flags = new ArrayList<>();
            topFlags = new ArrayList<>();
            getView().setVisibility(View.GONE);
        }
        // Body flags exclude the top ones. Example: flags A, B, C with top flag A leave B and C
        // for the panel.
        nonTopFlags = new ArrayList<>(flags);
        nonTopFlags.removeAll(topFlags);

        bodyFlagList = buildFlagList(flags);
        topFlagList = buildFlagList(topFlags);

        topFlagView = new MarketFlagsView(getView(), topFlags);
        // The panel gets the fresh nonTopFlags list, so its gap-filler removal edits that copy,
        // not the shared flag constants.
        flagsPanel = new MarginFieldsPanel(getHost(), getDataSource(), nonTopFlags, getBody());
    }

    @Override
    public void clearListeners() {
        // Only a listener added during the hidden lookup needs removing, so both must be set.
        if (record != null && recordListener != null) {
            record.removeListener(recordListener);
        }
        super.clearListeners();
    }

    @Override
    public void onDataChanged(SecurityType mt) {
        // The same type again is a no-op, so repeated updates do not rebuild views.
        if (!mt.equals(marketType)) {
            super.onDataChanged(mt);

            marketType = mt;

            selectFlags();

            ContractDetailsSubscription2 controller = getController();
            controller.setMarketType(marketType);
            // Activates the section's subscription once the flag lists exist; the root is shown
            // for any type but cash.
            controller.setActive(true);
            // For cash contracts the root stays hidden here.
            setRootVisible(marketType != SecurityType.CASH);
        }
    }

    // Shows the section once the looked-up contract reports a known, non-cash security type.
    public class SectionRefreshListener implements RecordListener {
        private void refresh() {
            setRootVisible(true);
        }

        @Override
        public void onRecordChanged(Record r, FieldFilter fields) {
            // Reacts only to updates that carry a value for the details column; other changes are
            // ignored.
            String details = fields == null || !fields.hasChanges() ? null : fields.get(ColumnIds.DETAILS);
            if (details != null) {
                SecurityType type = SecurityType.fromCode(r.getSecType());
                if (type != SecurityType.UNKNOWN) {
                    // Once the type is known the listener removes itself. Cash contracts just stop
                    // listening and stay hidden.
                    r.removeListener(this);
                    if (type != SecurityType.CASH) {
                        Activity activity = getHost().getActivity3();
                        if (activity != null) {
                            // The view change is posted to the UI thread; with no activity the
                            // section stays hidden.
                            activity.runOnUiThread(this::refresh);
                        }
                    }
                }
            }
        }

        @Override
        public ActionBarConfig getMktDataFlags() {
            // Subscribes only to the details column, which is what this listener waits for.
            return new ActionBarConfig(ColumnIds.DETAILS);
        }
    }

    /**
     * Header view for the first top flag; label and value stay hidden until a non-empty value
     * arrives.
     */
    public static class MarketFlagsView {
        public final TextView valueView;
        public final TextView labelView;
        public ContractDetailsMarketField field;
        public final int warningBackground;
        public final int defaultBackground;
        public final int defaultTextColor;
        public final int warningTextColor;
        public final int alertTextColor;

        public MarketFlagsView(View root, List<ContractDetailsMarketField> fields) {
            valueView = root.findViewById(R.id.field_value);
            labelView = root.findViewById(R.id.field_label);

            // With no top flags the field stays null, and updates set an empty value.
            if (fields.size() > 0) {
                field = fields.get(0);
                labelView.setText(field.labelResourceId());
            }
            valueView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);

            Context ctx = root.getContext();
            warningBackground = BaseUIUtil.getThemeColor(ctx, R.attr.cd2_additional_bg_warning);
            defaultBackground = BaseUIUtil.getThemeColor(ctx, R.attr.cd2_additional_bg);
            defaultTextColor = BaseUIUtil.getThemeColor(ctx, R.attr.cd2_additional_label_color);
            warningTextColor = BaseUIUtil.getThemeColor(ctx, R.attr.cd2_flags_text_warning);
            alertTextColor = BaseUIUtil.getThemeColor(ctx, R.attr.cd_grid_cell_text_alert);
        }

        public void updateFromRecord(Record r, int rc) {
            String value = field != null ? field.recordValue(r) : "";
            // Once shown, the views are not hidden again by later empty values.
            if (StringUtils.isNotEmpty(value)) {
                valueView.setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);
            }
            valueView.setText(value);

            applyColors(valueView, rc);
        }

        public final void applyColors(TextView valueView, int rc) {
            boolean ds = rc == 5 && !ControlRegistry.getInstance().getSessionTracker().isConnected();
            // Code 1 takes the default background first; the delayed-and-disconnected case (code
            // 5, no connection) takes the warning background; everything else gets the
            // se_default_bg colour.
            valueView.setBackgroundColor(rc == 1 ? defaultBackground :
                    ds ? warningBackground :
                            ResourceStrings.getColor(R.color.se_default_bg));
            // Text uses the warning colour when delayed and disconnected, the alert colour for
            // code 6, and otherwise the default colour.
            valueView.setTextColor(ds ? warningTextColor : (rc == 6 ? alertTextColor : defaultTextColor));
        }
    }
}
