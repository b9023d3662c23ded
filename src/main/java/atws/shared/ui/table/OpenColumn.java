package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Open of the contract, as the record gives it.
 */
public class OpenColumn extends TableColumn {

    public OpenColumn(int widthPercent) {
        super("q.open", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_open)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new OpenColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.OPEN};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.OPEN);
    }
}
