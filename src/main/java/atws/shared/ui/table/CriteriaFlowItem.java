package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The change of the last price since the previous close, in percent.
 */
public class CriteriaFlowItem extends TableColumn {

    public CriteriaFlowItem(int widthPercent) {
        super("q.ch.pct", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_change_percent)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new CriteriaFlowItem(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.CHANGE_PERCENT};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.getChangePercent();
    }
}
