package atws.shared.activity.orders;

import control.Record;

/** An order screen that shows its contract's record: told when the record changed (a recurring investment too). */
public interface RecordView {
    void onRecordChanged(Record record);
}
