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
 * The cost of a position: its average cost. create() gives the portfolio's column, createPp() the partitioned portfolio's.
 */
public class PositionCostColumn extends ColumnSpec {

    public PositionCostColumn(String key) {
        super(key, DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.AVG_COST)});
    }

    public static ColumnSpec create() {
        return ColumnSpec.amountColumn(new PositionCostColumn("p.avg.cost"), ColumnAlignment.RIGHT);
    }

    public static ColumnSpec createPp() {
        return ColumnSpec.amountColumn(new PositionCostColumn("pp.avg.cost"), ColumnAlignment.RIGHT);
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.AVERAGE_COST};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.AVERAGE_COST) : "";
    }
}
