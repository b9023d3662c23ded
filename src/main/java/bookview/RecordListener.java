package bookview;

import control.Record;

/** What hears of the order entry's contract record as its market data comes in. */
public interface RecordListener {
    interface Listener {
        void onRecordUpdated(Record record);
    }
}
