package app.portfolio.columns;

import android.view.Gravity;

import alignment.ColumnAlignment;
import atws.app.R;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The cost of a position: its average cost. create() gives the portfolio's column, createPp() the partitioned portfolio's.
 */
public class PositionCostColumn extends FieldColumn {

    public PositionCostColumn(String key) {
        super(key, DEFAULT_POSITION, Gravity.END, R.string.AVG_COST, ColumnIds.AVERAGE_COST);
    }

    public static ColumnSpec create() {
        return ColumnSpec.amountColumn(new PositionCostColumn("p.avg.cost"), ColumnAlignment.RIGHT);
    }

    public static ColumnSpec createPp() {
        return ColumnSpec.amountColumn(new PositionCostColumn("pp.avg.cost"), ColumnAlignment.RIGHT);
    }
}
