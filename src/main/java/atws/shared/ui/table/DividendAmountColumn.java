package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Dividend of the contract, as the record gives it.
 */
public class DividendAmountColumn extends TableColumn {

    public DividendAmountColumn(int widthPercent) {
        super("q.dvdnd.amt", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_dividend_amount)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new DividendAmountColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.DIVIDEND};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.DIVIDEND);
    }
}
