package app.partitions;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The expiration of an option position in the impact option expiration list.
 */
public class OptionExpirationRow extends TableColumn {

    public OptionExpirationRow(String key, int widthPercent) {
        super(key, widthPercent, Gravity.START, 0, new String[]{ResourceStrings.getString(R.string.EXPIRY)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.EXPIRY};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.EXPIRY) : "";
    }
}
