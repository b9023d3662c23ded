package app.optioncolumns;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The implied volatility's percentile of the contract (its text as the record gives it), in the most active options' search.
 */
public class IvPercentileColumn extends FieldColumn {

    public IvPercentileColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, R.string.IV_PERCENTILE, ColumnIds.IV_PERCENTILE_TEXT);
    }
}
