/*
 * Shows a contract-details section listing ASX data fields, built once from the first record that
 * carries margin info. The section stays hidden until then. onRecordUpdated inflates one
 * label/value row per AsxDataField into the container found in onContentCreated, reveals the view
 * and sets loaded. Rows with a tooltip get an info icon whose popup text is assembled by
 * showTooltip.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;

import resources.ResourceStrings;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.Record;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class AsxDataSection extends BaseCdSectionWrapper {
    public static final SectionDescriptor persistenceType = SectionDescriptor.ASX_DATA;

    /**
     * Holds the field rows; null until onContentCreated looks it up.
     */
    public ViewGroup container;

    /**
     * Set after the rows are added so later record updates do not append a second copy.
     */
    public boolean loaded;

    public AsxDataSection(ViewGroup parent, ContractDetailsHost host, Contract contract) {
        super(persistenceType.getSectionKey(), parent, host, contract, R.layout.cd_section_asx_data, R.string.ASX_DATA_SECTION);
    }

    @Override
    public ActionBarConfig createState() {
        // Asks the record for the ASX_DATA column only.
        return new ActionBarConfig(ColumnIds.ASX_DATA);
    }

    @Override
    public void bindData(Object security) {
    }

    @Override
    public void onContentCreated() {
        // Hidden until a record with margin info arrives.
        getView().setVisibility(View.GONE);
        container = getView().findViewById(R.id.varticks_container);
    }

    @Override
    public void onRecordUpdated(Record r) {
        // Records without margin info are ignored. After the first build, later updates leave the
        // rows alone, so the values shown are those of that first record.
        if (r.getMarginInfo() != null && !loaded) {
            addAsxFields(getHost().getActivity3().getLayoutInflater(), container, R.layout.cd_margin_field, r);
            getView().setVisibility(View.VISIBLE);
            loaded = true;
        }
    }

    public static void addAsxFields(LayoutInflater inflater, ViewGroup container, int fieldLayoutId, Record r) {
        for (AsxDataField f : AsxDataField.values()) {
            int labelId = f.labelResourceId();
            String v = f.value(r);

            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly below.
            View fieldContainer = inflater.inflate(fieldLayoutId, container, false);
            ((TextView) fieldContainer.findViewById(R.id.field_label)).setText(labelId);
            ((TextView) fieldContainer.findViewById(R.id.field_value)).setText(v);

            // A tooltip id above zero marks fields that get an info icon; other fields keep the
            // layout's default icon visibility.
            if (f.getTooltip() > 0) {
                ImageView trigger = fieldContainer.findViewById(R.id.tooltip_trigger);
                trigger.setVisibility(View.VISIBLE);
                trigger.setOnClickListener(v1 -> showTooltip(trigger, v1));
            }

            container.addView(fieldContainer);
        }
    }

    public static void showTooltip(ImageView trigger, View v1) {
        SpannableString tooltipLink = null;
        // The disable link is appended only while the ASX tooltip setting is on; otherwise the
        // popup shows the base text alone.
        if (UserSettings.asxTooltipEnabled.test(null)) {
            ClickableSpan cs = new AsxTooltipSpan();
            String s = ResourceStrings.getString(R.string.asx_variable_tooltip_disable);
            int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            tooltipLink = new SpannableString(s);
            // The span covers the whole link string, from 0 to its length, and being exclusive it
            // does not spread to text inserted at either edge.
            tooltipLink.setSpan(cs, 0, s.length(), flag);
        }
        CharSequence tooltipBase = ResourceStrings.getString(R.string.asx_variable_tooltip);
        CharSequence tooltipText = tooltipLink != null ? TextUtils.concat(tooltipBase, "\n", tooltipLink) : tooltipBase;
        BaseUIUtil.showPopupAtLocation(trigger, tooltipText);
    }

    public boolean isSectionVisible() {
        return getView().getVisibility() == View.VISIBLE;
    }
}
