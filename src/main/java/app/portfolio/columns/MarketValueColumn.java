package app.portfolio.columns;

import android.view.Gravity;

import alignment.ColumnAlignment;
import atws.app.R;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The market value of a position. create() gives the portfolio's column, createPp() the partitioned portfolio's.
 */
public class MarketValueColumn extends FieldColumn {

    public MarketValueColumn(String key) {
        super(key, DEFAULT_POSITION, Gravity.END, R.string.MARKET_VALUE, ColumnIds.MARKET_VALUE);
    }

    public static ColumnSpec create() {
        return ColumnSpec.amountColumn(new MarketValueColumn("p.mkt.val"), ColumnAlignment.RIGHT);
    }

    public static ColumnSpec createPp() {
        return ColumnSpec.amountColumn(new MarketValueColumn("pp.mkt.val"), ColumnAlignment.RIGHT);
    }
}
