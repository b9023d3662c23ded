package app.carbon;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.FieldColumn;
import columns.ColumnIds;

/**
 * The carbon offsets of a row of the impact carbon offsets table (measured in tons): the position the record gives.
 */
public class CarbonOffsetsColumn extends FieldColumn {

    public CarbonOffsetsColumn() {
        super("ic.o", DEFAULT_POSITION, Gravity.END, R.string.CARBON_OFFSETS_TONS, ColumnIds.POSITION);
    }
}
