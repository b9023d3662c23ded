package atws.shared.ui.table;

import android.view.Gravity;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;

/**
 * One greek of an option (delta, gamma, theta or vega), as the record gives it.
 */
public class GreekColumn extends TableColumn {

    public enum GreekColumnType {
        DELTA("q.delta", "\u0394", ColumnIds.DELTA),
        GAMMA("q.gamma", "\u0393", ColumnIds.GAMMA),
        THETA("q.theta", "\u0398", ColumnIds.THETA),
        VEGA("q.vega", "Vega", ColumnIds.VEGA);

        public final String id;
        public final String header;
        public final int field;

        GreekColumnType(String id, String header, int field) {
            this.id = id;
            this.header = header;
            this.field = field;
        }
    }

    public final GreekColumnType type;

    public GreekColumn(GreekColumnType type, int widthPercent) {
        super(type.id, widthPercent, Gravity.END, 0, new String[]{type.header});
        this.type = type;
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{type.field};
    }

    @Override
    public String getColumnValue(ContractRecord contractRecord) {
        return ((Record) contractRecord).value(type.field);
    }
}
