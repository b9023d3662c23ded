package atws.shared.ui.table;

import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * A column that shows one market data field of its row's record, as the record gives it.
 */
public class FieldColumn extends TableColumn {

    private final int m_field;

    public FieldColumn(String key, int widthPercent, int gravity, int headerResId, int field) {
        super(key, widthPercent, gravity, 0, new String[]{ResourceStrings.getString(headerResId)});
        m_field = field;
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{m_field};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(m_field) : "";
    }
}
