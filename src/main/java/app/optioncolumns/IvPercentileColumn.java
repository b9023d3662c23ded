package app.optioncolumns;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The implied volatility's percentile of the contract (its text as the record gives it), in the most active options' search.
 */
public class IvPercentileColumn extends TableColumn {

    public IvPercentileColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.IV_PERCENTILE)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.IV_PERCENTILE_TEXT};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.IV_PERCENTILE_TEXT) : "";
    }
}
