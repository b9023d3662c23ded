package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Realized P&L of the contract, as the record gives it.
 */
public class RealizedPnlColumn extends TableColumn {

    public RealizedPnlColumn(int widthPercent) {
        super("q.rlz.pnl", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_realized_pnl)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new RealizedPnlColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.REALIZED_PNL};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.REALIZED_PNL);
    }
}
