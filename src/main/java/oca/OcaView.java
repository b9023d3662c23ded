package oca;

import control.Record;

/**
 * A screen that shows a contract's record and is told when its market data changes. Screens
 * override the one hook their callers use.
 */
public interface OcaView {
    default void onRecordUpdate(Record record) {
    }

    default void onRecordUpdated(Record record) {
    }

    default void onUpdateRecord(Record record) {
    }
}
