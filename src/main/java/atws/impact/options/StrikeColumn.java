package atws.impact.options;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The strike of the option: the main column of the impact option chains.
 */
public class StrikeColumn extends FieldColumn {

    public StrikeColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.START, R.string.STRIKE, ColumnIds.STRIKE);
    }
}
