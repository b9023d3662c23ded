package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Time Val % of the contract, as the record gives it.
 */
public class TimeValuePctColumn extends TableColumn {

    public TimeValuePctColumn(int widthPercent) {
        super("q.time.val.pct", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_time_value_pct)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new TimeValuePctColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.TIME_VALUE};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.TIME_VALUE);
    }
}
