package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Close of the contract, as the record gives it.
 */
public class CloseColumn extends TableColumn {

    public CloseColumn(int widthPercent) {
        super("q.close", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_close)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new CloseColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.CLOSE};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.CLOSE);
    }
}
