package atws.impact.options;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The bid size of the option, in the detailed impact option chain.
 */
public class BidSizeColumn extends TableColumn {

    public BidSizeColumn(String key, int widthPercent) {
        super(key, widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.BID_SIZE)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.BID_SIZE};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).getBidSize() : "";
    }
}
