package records;

import columns.ActionBarConfig;

import control.Record;
import control.RecordListener;

import portfolio.TagSet;

/**
 * A record listener that names the market data fields and the portfolio tags it needs (both may
 * change, e.g. as its section expands) and hears each update as onRecord.
 */
public interface RecordObserver extends RecordListener {
    TagSet tags();

    ActionBarConfig fields();

    void onRecord(Record record);

    @Override
    default void onRecordUpdated(Record record) {
        onRecord(record);
    }

    @Override
    default ActionBarConfig getMktDataFlags() {
        return fields();
    }
}
