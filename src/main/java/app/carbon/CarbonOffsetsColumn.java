package app.carbon;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The carbon offsets of a row of the impact carbon offsets table (measured in tons): the position the record gives.
 */
public class CarbonOffsetsColumn extends TableColumn {

    public CarbonOffsetsColumn() {
        super("ic.o", DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.CARBON_OFFSETS_TONS)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.POSITION};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.POSITION) : "";
    }
}
