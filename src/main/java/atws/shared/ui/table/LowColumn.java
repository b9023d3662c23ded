package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Low of the contract, as the record gives it.
 */
public class LowColumn extends TableColumn {

    public LowColumn(int widthPercent) {
        super("q.low", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_low)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new LowColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.LOW};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.getLow();
    }
}
