package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The date of the contract's next dividend, as the record gives it.
 */
public class DividendDateColumn extends TableColumn {

    public DividendDateColumn(int widthPercent) {
        super("q.dvdnd.date", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_dividend_date)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new DividendDateColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.DIVIDEND_DATE};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        return ((Record) contractRecord).value(ColumnIds.DIVIDEND_DATE);
    }
}
