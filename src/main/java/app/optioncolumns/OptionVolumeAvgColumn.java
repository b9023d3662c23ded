package app.optioncolumns;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The contract's option volume against its average, in the most active options' search: the option volume the record gives.
 */
public class OptionVolumeAvgColumn extends FieldColumn {

    public OptionVolumeAvgColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, R.string.OPTION_VOLUME, ColumnIds.OPTION_VOLUME);
    }
}
