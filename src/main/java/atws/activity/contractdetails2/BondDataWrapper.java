/*
 * Builds the rows of a bond field list into one or two column containers of a layout and binds
 * them to a record. Each row starts hidden. On bind, a value row shows only when its display value
 * is non-empty, and a boolean row shows only when its value parses as true. hasTrueRow runs the
 * same true test over all rows, which lets a caller tell whether a boolean list would show
 * anything.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atws.activity.contractdetails.BondDataField;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.util.BaseUIUtil;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import privacy.PrivacyValueHolder;

import common.StringUtils;

public class BondDataWrapper {
    public final List<ViewGroup> containers = new ArrayList<>();
    public final ArrayList<DataRow> rows = new ArrayList<>();

    public BondDataWrapper(Activity activity, View layout, List<BondDataField> dataFields, DataType dataType) {
        // The first container must exist in the layout; the second column is optional and only
        // used if present.
        containers.add((ViewGroup) layout.findViewById(R.id.container));
        ViewGroup container2 = layout.findViewById(R.id.container_col2);
        if (container2 != null) {
            containers.add(container2);
        }
        for (ViewGroup container : containers) {
            // Containers are emptied so they hold only the rows built here.
            container.removeAllViews();
        }
        View row;
        for (int i = 0; i < dataFields.size(); i++) {
            BondDataField field = dataFields.get(i);
            ViewGroup container;
            // Fields up to half the count, rounded up, go to the first column and the rest to the
            // last one. With 5 fields and 2 columns the limit is 2.5, so fields 0 to 2 go left and
            // 3 to 4 right. With one column every field goes to it.
            if (i < dataFields.size() / (double) containers.size()) {
                container = containers.get(0);
            } else {
                container = containers.get(containers.size() - 1);
            }
            row = activity.getLayoutInflater().inflate(dataType == DataType.VALUE_TYPE
                    ? R.layout.bond_value_row
                    : R.layout.bond_true_row, container, false);
            container.addView(row);
            // The data type picks both the row layout and the row class, so every row in one
            // wrapper is of the same kind.
            DataRow dataRow = (dataType == DataType.VALUE_TYPE)
                    ? new ValueRow(row, field)
                    : new BooleanRow(row, field);
            rows.add(dataRow);
        }
    }

    public boolean hasTrueRow(Record record) {
        for (DataRow row : rows) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so null or other
            // text counts as false.
            boolean proposition = Boolean.parseBoolean(row.getText(record));
            if (proposition) {
                return true;
            }
        }
        return false;
    }

    public void bindRows(Record r) {
        for (DataRow row : rows) {
            row.bind(r);
        }
    }

    public enum DataType {
        VALUE_TYPE, BOOLEAN_TYPE
    }

    /**
     * Row that shows only its label and an optional image, visible only while the field's value is
     * true.
     */
    public static class BooleanRow implements DataRow {
        public final View itemView;
        public final BondDataField field;

        public BooleanRow(View view, BondDataField field) {
            itemView = view;
            this.field = field;
            TextView text = BaseUIUtil.findTextView(itemView, R.id.fieldLabel);
            int labelId = field.labelResourceId();
            // A label id of zero or less leaves the label blank; likewise a non-positive image id
            // leaves the layout's image as is.
            if (labelId > 0) {
                text.setText(labelId);
            } else {
                text.setText("");
            }

            ImageView img = itemView.findViewById(R.id.privacy_img);
            int resId = field.imgResourceId();
            if (resId > 0) {
                img.setImageResource(resId);
            }
            itemView.setVisibility(View.GONE);
        }

        @Override
        public String getText(Record record) {
            // Returns null when the record has no bond data, which bind and hasTrueRow treat as
            // false.
            return record.getBondData() != null
                    ? field.value(record)
                    : null;
        }

        @Override
        public void bind(Record record) {
            String value = getText(record);
            boolean requiredValueTrue = Boolean.parseBoolean(value);
            BaseUIUtil.setVisibleOrGone(itemView, requiredValueTrue);
        }
    }

    /**
     * Row showing a field label and its value.
     */
    public static class ValueRow extends PrivacyValueHolder implements DataRow {
        public final View itemView;
        public final BondDataField field;

        public ValueRow(View view, BondDataField bondDataField) {
            // The value view and privacy display mode are handed to PrivacyValueHolder, which owns
            // showing the value.
            super(view, R.id.bond2_field_value, PrivacyDisplayMode.NORMAL);
            itemView = view;
            field = bondDataField;
            TextView text = BaseUIUtil.findTextView(getRootView(), R.id.fieldLabel);
            int labelId = field.labelResourceId();
            if (labelId > 0) {
                text.setText(labelId);
            } else {
                text.setText("");
            }
            itemView.setVisibility(View.GONE);
        }

        @Override
        public String getText(Record record) {
            // Gives the raw field value for hasTrueRow, while bind shows the separate display
            // value.
            return field.value(record);
        }

        @Override
        public void bind(Record record) {
            CharSequence value = field.displayValue(record);
            setValue(value);
            // The row shows only when the display value is non-empty, so fields without data take
            // no space.
            BaseUIUtil.setVisibleOrGone(itemView, !StringUtils.isEmpty(value));
        }
    }

    /**
     * Common face of both row kinds: raw text for the true test and a bind that also sets row
     * visibility.
     */
    public interface DataRow {
        String getText(Record record);

        void bind(Record record);
    }
}
