package subscription;

import columns.ActionBarConfig;
import control.Record;

/**
 * Receives the updates of a record that a screen shows, and names the market data fields it shows
 * of it (none beyond the record's own unless it says).
 */
public interface RecordCallback extends FieldsProvider {

    void onRecordUpdate(Record record);

    @Override
    default ActionBarConfig marketDataFields() {
        return new ActionBarConfig();
    }
}
