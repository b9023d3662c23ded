package app.portfolio.columns;

import android.view.Gravity;

import alignment.ColumnAlignment;
import atws.app.R;
import atws.shared.ui.table.ColumnSpec;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The position's profit or loss of the day. create() gives the portfolio's column, createPp() the partitioned portfolio's.
 */
public class DailyPnlColumn extends ColumnSpec {

    public DailyPnlColumn(String key) {
        super(key, DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.DAILY_PNL)});
    }

    public static ColumnSpec create() {
        return ColumnSpec.amountColumn(new DailyPnlColumn("p.daily.pnl"), ColumnAlignment.RIGHT);
    }

    public static ColumnSpec createPp() {
        return ColumnSpec.amountColumn(new DailyPnlColumn("pp.daily.pnl"), ColumnAlignment.RIGHT);
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.DAILY_PNL};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.DAILY_PNL) : "";
    }
}
