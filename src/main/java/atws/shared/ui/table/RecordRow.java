package atws.shared.ui.table;

import control.Record;

/**
 * A row that shows the market data of one record.
 */
public interface RecordRow {
    Record getRecord();
}
