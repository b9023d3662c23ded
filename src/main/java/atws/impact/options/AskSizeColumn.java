package atws.impact.options;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The ask size of the option, in the detailed impact option chain.
 */
public class AskSizeColumn extends FieldColumn {

    public AskSizeColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, R.string.ASK_SIZE, ColumnIds.ASK_SIZE);
    }
}
