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
 * The market value of a position. create() gives the portfolio's column, createPp() the partitioned portfolio's.
 */
public class MarketValueColumn extends ColumnSpec {

    public MarketValueColumn(String key) {
        super(key, DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.MARKET_VALUE)});
    }

    public static ColumnSpec create() {
        return ColumnSpec.amountColumn(new MarketValueColumn("p.mkt.val"), ColumnAlignment.RIGHT);
    }

    public static ColumnSpec createPp() {
        return ColumnSpec.amountColumn(new MarketValueColumn("pp.mkt.val"), ColumnAlignment.RIGHT);
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.MARKET_VALUE};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.MARKET_VALUE) : "";
    }
}
