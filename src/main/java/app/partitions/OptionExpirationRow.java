package app.partitions;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The expiration of an option position in the impact option expiration list.
 */
public class OptionExpirationRow extends FieldColumn {

    public OptionExpirationRow(String key, int widthPercent) {
        super(key, widthPercent, Gravity.START, R.string.EXPIRY, ColumnIds.EXPIRY);
    }
}
