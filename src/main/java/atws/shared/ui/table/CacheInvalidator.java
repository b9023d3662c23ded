package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The NBBO Bid of the contract, as the record gives it.
 */
public class CacheInvalidator extends TableColumn {

    public CacheInvalidator(int widthPercent) {
        super("q.bid.nbbo.ec", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_bid_nbbo)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new CacheInvalidator(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.BID_NBBO};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.BID_NBBO);
    }
}
