package atws.impact.options;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The strike of the option: the main column of the impact option chains.
 */
public class StrikeColumn extends TableColumn {

    public StrikeColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.START, 0, new String[]{ResourceStrings.getString(R.string.STRIKE)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.STRIKE};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).getStrike() : "";
    }
}
