package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Bid of the contract, as the record gives it.
 */
public class BidColumn extends TableColumn {

    public BidColumn(int widthPercent) {
        super("q.bid", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_bid)});
    }

    public static BaseTableRowFactory createDefault() {
        return BaseTableRowFactory.of(new BidColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.BID};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.getBid();
    }
}
