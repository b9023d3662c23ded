/*
 * Builds and refreshes the body of the market-flags section: a fixed block of six margin rows and
 * field rows spread over one to three layout columns. The constructor resolves theme colours,
 * wires the margin rows to views in the margin container and inflates one ContractFieldRow per
 * REGULAR field. On each record update, refresh fills the margin header and rows, then fills and
 * recolours the field values according to the record's colour code. Margin values are aligned by
 * padding each value's start against the widest measured text.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;

import resources.ResourceStrings;

import common.StringUtils;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.table.RowIdProvider;
import atws.shared.ui.table.TableTextStyler;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.ControlRegistry;
import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import privacy.PrivacyCell;

public class MarginFieldsPanel {
    /**
     * Passed to TableTextStyler for price rendering; its row id comes from a record created for
     * the contract.
     */
    public final RowIdProvider tableSource;
    /**
     * Filled by addRow in constructor order; every value and colouring pass walks this list.
     */
    public final List<ContractFieldRow> rows = new ArrayList<>();
    public final ViewGroup rowContainer;
    public final List<MarginRow> marginRows;
    public final TextView marginHeaderView;

    public final int highlightColor;
    public final int normalColor;
    public final int alertColor;
    public final int warningColor;
    public final int selectedColor;

    public MarginFieldsPanel(ContractDetailsHost host, Contract security, List<ContractDetailsMarketField> fields, ViewGroup parent) {
        tableSource = () -> getRowHeight(security);
        Activity activity = host.getActivity3();

        selectedColor = BaseUIUtil.getThemeColor(activity, R.attr.cd2_additional_bg_warning);
        warningColor = BaseUIUtil.getThemeColor(activity, R.attr.cd2_additional_bg);
        normalColor = BaseUIUtil.getThemeColor(activity, R.attr.cd2_additional_label_color);
        highlightColor = BaseUIUtil.getThemeColor(activity, R.attr.cd2_flags_text_warning);
        alertColor = BaseUIUtil.getThemeColor(activity, R.attr.cd_grid_cell_text_alert);

        // tooltip for the margin section
        UserSettings.setupTooltip(parent.findViewById(R.id.tooltip_trigger), "android_margin_info");

        rowContainer = parent.findViewById(R.id.margin_container);
        marginHeaderView = parent.findViewById(R.id.margin_interests_header);

        ViewGroup p = rowContainer;
        // Fixed order and read-only. The alignment pass measures all six rows, whether or not
        // bindRecord hid them.
        marginRows = Collections.unmodifiableList(
                Arrays.asList(
                        new MarginRow(p, ContractDetailsMarketField.MARGIN_INITIAL, R.id.margin_initial_label, R.id.margin_initial),
                        new MarginRow(p, ContractDetailsMarketField.MARGIN_INITIAL_LONG, R.id.margin_initial_long_label, R.id.margin_initial_long),
                        new MarginRow(p, ContractDetailsMarketField.MARGIN_INITIAL_SHORT, R.id.margin_initial_short_label, R.id.margin_initial_short),
                        new MarginRow(p, ContractDetailsMarketField.MARGIN_MAINTENANCE, R.id.margin_maintenance_label, R.id.margin_maintenance),
                        new MarginRow(p, ContractDetailsMarketField.MARGIN_MAINTENANCE_LONG, R.id.margin_maintenance_long_label, R.id.margin_maintenance_long),
                        new MarginRow(p, ContractDetailsMarketField.MARGIN_MAINTENANCE_SHORT, R.id.margin_maintenance_short_label, R.id.margin_maintenance_short)
                )
        );

        // Only the column containers present in the inflated layout are collected, in order one,
        // two, three, and their old children are cleared so rebuilding does not duplicate rows.
        List<ViewGroup> columns = new ArrayList<>();
        ViewGroup columnOne = parent.findViewById(R.id.cd_column_one);
        if (columnOne != null) {
            columns.add(columnOne);
        }
        ViewGroup columnTwo = parent.findViewById(R.id.cd_column_two);
        if (columnTwo != null) {
            columns.add(columnTwo);
        }
        ViewGroup columnThree = parent.findViewById(R.id.cd_column_three);
        if (columnThree != null) {
            columns.add(columnThree);
        }
        for (ViewGroup g : columns) {
            g.removeAllViews();
        }
        // Removes the filler from the caller's list itself, not from a copy.
        if (columns.size() != 2) {
            // the gap filler is only used by the two column layout
            fields.remove(ContractDetailsMarketField.GAP_FILLER);
        }

        List<ContractDetailsMarketField> regularFields = new ArrayList<>();
        for (ContractDetailsMarketField f : fields) {
            // Only REGULAR fields get a row here; other field types are skipped.
            if (f.fieldType() == ContractDetailsMarketField.FieldType.REGULAR) {
                regularFields.add(f);
            }
        }

        // spread the regular fields evenly across the available columns
        LayoutInflater li = host.getLayoutInflater();
        for (int i = 0; i < regularFields.size(); i++) {
            ContractDetailsMarketField f = regularFields.get(i);
            ViewGroup c;
            if (columns.size() < 2) {
                c = columns.get(0);
            } else if (columns.size() < 3) {
                // Two columns split at half. With 5 fields, indexes 0 to 2 fall below 2.5 and go
                // to column one, 3 and 4 to column two, so the first column takes the odd one.
                c = i < ((double) regularFields.size() / 2) ? columns.get(0) : columns.get(1);
            } else {
                // Three columns split at thirds. With 7 fields the limits are 2.33 and 4.67, so
                // indexes 0 to 2 go to column one, 3 and 4 to column two, and 5 and 6 to column
                // three.
                c = i < ((double) regularFields.size() / 3) ? columns.get(0) :
                        i < ((double) regularFields.size() * 2 / 3) ? columns.get(1) :
                                columns.get(2); // 2/3...3/3
            }
            addRow(li, c, f);
        }
    }

    public static int getRowHeight(Contract security) {
        return ControlRegistry.getInstance().createRecordFromP(security).getRowId();
    }

    public final int defaultColor() {
        return ResourceStrings.getColor(R.color.se_default_bg);
    }

    public final void addRow(LayoutInflater layoutInflater, ViewGroup container, ContractDetailsMarketField field) {
        // The row wraps the inflated view so refresh can reach its value cell.
        View fieldContainer = layoutInflater.inflate(R.layout.cd2_record_table_field, container, false);
        container.addView(fieldContainer);
        rows.add(new ContractFieldRow(fieldContainer, field));
    }

    public void refresh(Record r, int rc) {
        // The margin header and rows are refreshed for every colour code, including those that
        // return early below.
        updateMarginHeader(r);
        updateMarginRows(r);

        // Code 4 stops after the margin part, so field values and colours keep their previous
        // state.
        if (rc == 4) {
            return;
        }

        // Code 2 resets the background of rows that support background colouring and leaves values
        // and text colours untouched.
        if (rc == 2) {
            applyBackgroundColor(defaultColor());
        } else {
            updateFieldRows(r);
            applyTextColor(rc);
        }
    }

    public final void updateMarginHeader(Record record) {
        String header = ContractDetailsMarketField.getMarginHeader(record);
        // Written only when the view exists and the header is non-empty; an empty header leaves
        // the previous text in place.
        if (marginHeaderView != null && StringUtils.isNotEmpty(header)) {
            marginHeaderView.setText(ResourceStrings.getString(R.string.auto_size_policy) + " " + header);
        }
    }

    public final void updateMarginRows(Record record) {
        JSONObject marginJson = record.getMarginJson();
        // The whole margin block is shown only when the record carries margin JSON.
        BaseUIUtil.setVisibleOrGone(rowContainer, marginJson != null);
        if (marginJson == null) {
            return;
        }

        for (MarginRow row : marginRows) {
            row.bindRecord(record);
        }

        // Align the margin value cells by the widest value.
        float maxTail = 0;
        // The first pass finds the widest value text in pixels, measured with each value view's
        // own paint.
        for (MarginRow mr : marginRows) {
            float tail = mr.measureValueWidth();
            if (tail > maxTail) {
                maxTail = tail;
            }
        }
        for (MarginRow mr : marginRows) {
            float tail = mr.measureValueWidth();
            // Rows measuring zero (no view or empty value) keep their padding. Example: widths 40
            // and 55 give start paddings 15 and 0.
            if (tail > 0) {
                // right-justify the value by padding its start
                mr.setValuePadding((int) (maxTail - tail));
            }
        }
    }

    public final void updateFieldRows(Record record) {
        for (ContractFieldRow cfr : rows) {
            cfr.bindRecordValue(record);
        }
    }

    public final int pickColor(boolean dc, int rc) {
        // Code 1 wins over the delayed flag. Otherwise the delayed-and-disconnected state picks
        // selectedColor, and anything else gets the default background.
        return rc == 1 ? warningColor : dc ? selectedColor : defaultColor();
    }

    public final void applyBackgroundColor(int backgroundColor) {
        for (ContractFieldRow cfr : rows) {
            if (cfr.hasBackgroundColoring()) {
                cfr.setBackgroundColor(backgroundColor);
            }
        }
    }

    public final void applyTextColor(int rc) {
        // True only for code 5 while the session tracker reports no connection.
        final boolean delayedAndClosed = rc == 5 && !ControlRegistry.getInstance().getSessionTracker().isConnected();
        applyBackgroundColor(pickColor(delayedAndClosed, rc));

        for (ContractFieldRow cfr : rows) {
            // All rows get the highlight colour in the delayed state, otherwise the normal colour
            // as a base.
            cfr.setTextColor(delayedAndClosed ? highlightColor : normalColor);
        }

        // In the delayed state the highlight stays and the alert pass is skipped.
        if (delayedAndClosed) {
            return;
        }

        for (ContractFieldRow cfrow : rows) {
            if (cfrow.hasTextColoring()) {
                // Fields that support text colouring show the alert colour for code 6, otherwise
                // the normal colour.
                cfrow.setTextColor(rc == 6 ? alertColor : normalColor);
            }
        }
    }

    /**
     * One label/value pair in the margin block; value keeps the last bound text so the alignment
     * pass can measure it.
     */
    public class MarginRow {

        public final TextView labelView;
        public final TextView valueView;
        public final ContractDetailsMarketField field;
        public String value;

        public MarginRow(ViewGroup rowContainer, ContractDetailsMarketField field, int labelResId, int valueResId) {
            this.field = field;
            labelView = (TextView) rowContainer.findViewById(labelResId);
            valueView = (TextView) rowContainer.findViewById(valueResId);
        }

        public void setValuePadding(int startPadding) {
            // Only the start padding changes; the other three are copied from the view so they
            // survive.
            valueView.setPaddingRelative(startPadding, valueView.getPaddingTop(), valueView.getPaddingEnd(), valueView.getPaddingBottom());
        }

        public float measureValueWidth() {
            if (valueView != null && StringUtils.isNotEmpty(value)) {
                Paint textPaint = valueView.getPaint();
                return textPaint.measureText(value);
            }
            return 0;
        }

        public void bindRecord(Record r) {
            // A null record leaves the row as it was.
            if (r == null) {
                return;
            }

            // Label and value are shown or hidden together, by the field's own visibility rule for
            // this record.
            final boolean visibleInUI = field.visibleInUI(r);
            BaseUIUtil.setVisibleOrGone(labelView, visibleInUI);
            BaseUIUtil.setVisibleOrGone(valueView, visibleInUI);

            value = field.recordValue(r);
            if (valueView != null) {
                valueView.setText(value);
            }
        }
    }

    /**
     * Privacy-aware cell for one market field. Its value cell is the field_value view, and its
     * label is set once from the field's label resource.
     */
    public class ContractFieldRow extends PrivacyCell {
        public final ContractDetailsMarketField field;

        public ContractFieldRow(View cv, ContractDetailsMarketField f) {
            super(cv, R.id.field_value, PrivacyDisplayMode.NORMAL);
            field = f;
            TextView label = BaseUIUtil.findTextView(getContainer(), R.id.field_label);
            int labelId = f.labelResourceId();
            // A label id of zero or below means no label, shown as empty text.
            if (labelId > 0) {
                label.setText(labelId);
            } else {
                label.setText("");
            }
        }

        public String valueFor(Record r) {
            return field.recordValue(r);
        }

        public boolean hasBackgroundColoring() {
            return field.supportBackgroundColoring();
        }

        public boolean hasTextColoring() {
            return field.supportColoring();
        }

        public boolean hasPriceRendering() {
            return field.supportPriceRendering();
        }

        public void bindRecordValue(Record r) {
            String newValue = valueFor(r);
            // Price-style fields are styled through the table styler before the value is set.
            if (hasPriceRendering()) {
                TableTextStyler.applyStyle(tableSource, getValueView(), newValue);
            }
            setValue(newValue);
        }
    }
}
