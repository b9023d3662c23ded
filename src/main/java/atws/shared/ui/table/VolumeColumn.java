package atws.shared.ui.table;

import alignment.ColumnAlignment;
import android.view.Gravity;
import atws.app.R;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The Volume of the contract, as the record gives it.
 */
public class VolumeColumn extends TableColumn {

    public VolumeColumn(int widthPercent) {
        super("q.volume", widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.table_header_volume)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new VolumeColumn(DEFAULT_POSITION), ColumnAlignment.VALUE);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.VOLUME};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        Record record = (Record) contractRecord;
        return record.getVolume();
    }
}
