package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.ids.ViewIds;

import rows.TableRow;

/**
 * The one column of a list's item row (a row between the data rows, such as an orders list's
 * clarification row): the row's name as a label across the row.
 */
public class ItemRowAdapter extends BaseTableRowFactory {

    public ItemRowAdapter() {
        super(100, Gravity.START, -1, new String[]{""});
    }

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new LabelViewHolder(view);
    }

    public static class LabelViewHolder extends ColumnViewHolder {
        private final TextView label;

        public LabelViewHolder(View view) {
            super(view);
            label = view.findViewById(ViewIds.rowLabels);
        }

        @Override
        public void bindItem(TableRow row) {
            if (label != null) {
                label.setText(row != null ? row.getDisplayName() : "");
            }
        }
    }
}
