package bookview;

/** What hears of the order entry's contract record as its market data comes in: a record listener (onRecordUpdated). */
public interface RecordListener {
    interface Listener extends control.RecordListener {
    }
}
