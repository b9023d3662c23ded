package app.partitions;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The exposure of a cash row of the impact portfolio: the market value of the cash position. The partitioned
 * and the plain portfolio (partitioned false) show the same value.
 */
public class CashExposureColumn extends FieldColumn {

    public CashExposureColumn(String key, int widthPercent, boolean partitioned) {
        super(key, widthPercent, Gravity.END, R.string.MARKET_VALUE, ColumnIds.MARKET_VALUE);
    }
}
