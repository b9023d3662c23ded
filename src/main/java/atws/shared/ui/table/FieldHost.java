package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The user's position in the contract of the row.
 */
public class FieldHost extends TableColumn {

    public FieldHost() {
        this(DEFAULT_POSITION);
    }

    public FieldHost(int widthPercent) {
        super("q.pos", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_position)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new FieldHost(), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.POSITION};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        return ((Record) contractRecord).getPosition();
    }
}
