package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Unrlzd P&L % of the contract, as the record gives it.
 */
public class UrlPnlPercentColumn extends TableColumn {

    public UrlPnlPercentColumn(int widthPercent) {
        super("q.urlzd.pnl.perc", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_unrealized_pnl_percent)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new UrlPnlPercentColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.UNREALIZED_PNL_PERCENT};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.UNREALIZED_PNL_PERCENT);
    }
}
