package atws.impact.options;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The ask size of the option, in the detailed impact option chain.
 */
public class AskSizeColumn extends TableColumn {

    public AskSizeColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.ASK_SIZE)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.ASK_SIZE};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).getAskSize() : "";
    }
}
