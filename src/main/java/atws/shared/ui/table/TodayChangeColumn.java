package atws.shared.ui.table;

import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import common.StringUtils;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The change of the day: "change (change %)"; the change alone when the percent is not known.
 */
public class TodayChangeColumn extends TableColumn {

    public TodayChangeColumn() {
        super("q.today", DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_change)});
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        String change = StringUtils.nullToEmpty(record.getChange());
        String percent = record.getChangePercent();
        return StringUtils.isNotEmpty(percent) ? change + " (" + percent + ")" : change;
    }
}
