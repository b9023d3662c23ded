package app.optioncolumns;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The contract's option volume against its average, in the most active options' search: the option volume the record gives.
 */
public class OptionVolumeAvgColumn extends TableColumn {

    public OptionVolumeAvgColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.OPTION_VOLUME)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.OPTION_VOLUME};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.OPTION_VOLUME) : "";
    }
}
