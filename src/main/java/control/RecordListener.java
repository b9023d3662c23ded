package control;

import columns.ActionBarConfig;
import columns.ColumnIds;

/**
 * Hears of changes to a Record. A record calls onRecordChanged(record, changes); each of the other
 * callbacks is reached through it in turn, so a listener overrides the one it needs. A listener names
 * the columns it needs in getMktDataFlags (null: DEFAULT_FLAGS).
 */
public interface RecordListener {
    /** The quote columns of a listener that names none. */
    ActionBarConfig DEFAULT_FLAGS = new ActionBarConfig(ColumnIds.SYMBOL, ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.LAST,
            ColumnIds.BID, ColumnIds.ASK, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT,
            ColumnIds.HIGH, ColumnIds.LOW, ColumnIds.VOLUME, ColumnIds.MARKET_STATUS, ColumnIds.MARKET_DATA_STATUS);

    default void onRecordChanged(Record record, FieldFilter changes) {
        onRecordUpdate(record, changes);
    }

    default void onRecordUpdate(Record record, FieldFilter changes) {
        onRecordChanged(record);
    }

    default void onRecordChanged(Record record) {
        onRecordUpdate(record);
    }

    default void onRecordUpdate(Record record) {
        onRecordUpdated(record);
    }

    default void onRecordUpdated(Record record) {
    }

    /** The columns this listener asks for; null leaves the record's own. */
    default ActionBarConfig getActionConfig() {
        return getSubscribedFields();
    }

    default ActionBarConfig getSubscribedFields() {
        return getFields();
    }

    /** The fields of a listener that names its columns as fields (the quotes page's provider does). */
    default ActionBarConfig getFields() {
        return null;
    }

    default ActionBarConfig getMktDataFlags() {
        return getActionConfig();
    }
}
