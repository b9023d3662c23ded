package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Ask Size of the contract, as the record gives it.
 */
public class AskSizeValueColumn extends TableColumn {

    public AskSizeValueColumn(int widthPercent) {
        super("q.ask.sz", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_ask_size)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new AskSizeValueColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.ASK_SIZE};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.getAskSize();
    }
}
