package atws.impact.options;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The bid size: of the option, in the detailed impact option chain, and of a stored table layout's
 * q.bid.sz column.
 */
public class BidSizeColumn extends FieldColumn {

    public BidSizeColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, R.string.BID_SIZE, ColumnIds.BID_SIZE);
    }
}
