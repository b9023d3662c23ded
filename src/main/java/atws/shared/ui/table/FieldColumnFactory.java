package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The change column of the watchlist: the change of the last price since the previous close.
 */
public class FieldColumnFactory extends TableColumn {

    public FieldColumnFactory(int widthPercent) {
        super("q.ch", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_change)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new FieldColumnFactory(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.CHANGE};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.getChange();
    }
}
