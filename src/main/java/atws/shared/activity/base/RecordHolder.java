package atws.shared.activity.base;

import control.Record;

/** A screen that keeps the records it shows, each under its key. */
public interface RecordHolder {
    void putRecord(String key, Record record);
}
