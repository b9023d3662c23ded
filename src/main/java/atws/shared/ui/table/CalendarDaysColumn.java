package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Days to LTD of the contract, as the record gives it.
 */
public class CalendarDaysColumn extends TableColumn {

    public CalendarDaysColumn(int widthPercent) {
        super("q.cldr.days", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_calendar_days)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new CalendarDaysColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.CALENDAR_DAYS_TO_LTD};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.value(ColumnIds.CALENDAR_DAYS_TO_LTD);
    }
}
