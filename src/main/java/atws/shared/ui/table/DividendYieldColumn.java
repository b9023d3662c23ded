package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Div Yield of the contract, as the record gives it.
 */
public class DividendYieldColumn extends TableColumn {

    public DividendYieldColumn(int widthPercent) {
        super("q.dvdnd.yld", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_dividend_yield)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new DividendYieldColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.DIVIDEND_YIELD};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.DIVIDEND_YIELD);
    }
}
