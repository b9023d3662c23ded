package atws.shared.ui.table;

import android.view.View;

import control.ContractRecord;

/**
 * A text cell of a column the table can sort by; the cell's title (its long text) is its value.
 */
public class SortableTextColumn extends TextColumnBase {

    public SortableTextColumn(View view, int textViewId, int columnType) {
        super(view, textViewId, columnType);
    }

    public String getTitleFor(ContractRecord record) {
        return formatValue(record);
    }
}
