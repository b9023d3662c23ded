package app.portfolio.columns;

import android.view.Gravity;

import alignment.ColumnAlignment;
import atws.app.R;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The position's profit or loss of the day. create() gives the portfolio's column, createPp() the partitioned portfolio's.
 */
public class DailyPnlColumn extends FieldColumn {

    public DailyPnlColumn(String key) {
        super(key, DEFAULT_POSITION, Gravity.END, R.string.DAILY_PNL, ColumnIds.DAILY_PNL);
    }

    public static ColumnSpec create() {
        return ColumnSpec.amountColumn(new DailyPnlColumn("p.daily.pnl"), ColumnAlignment.RIGHT);
    }

    public static ColumnSpec createPp() {
        return ColumnSpec.amountColumn(new DailyPnlColumn("pp.daily.pnl"), ColumnAlignment.RIGHT);
    }
}
