package atws.shared.ui.table;

import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import common.StringUtils;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The day's range of the contract: "high - low"; empty until both are known.
 */
public class HighLowColumn extends TableColumn {

    public HighLowColumn() {
        super("q.hl", DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_high_low)});
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.HIGH, ColumnIds.LOW};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        String high = record.getHigh();
        String low = record.getLow();
        return StringUtils.isNotEmpty(high) && StringUtils.isNotEmpty(low) ? high + " - " + low : "";
    }
}
