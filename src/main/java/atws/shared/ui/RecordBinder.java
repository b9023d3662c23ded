package atws.shared.ui;

import control.Record;

/**
 * Shows a record's data in views: bind gives it the record to show (again after each update).
 */
public interface RecordBinder {
    void bind(Record record);
}
