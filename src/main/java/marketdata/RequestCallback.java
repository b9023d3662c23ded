package marketdata;

import columns.ActionBarConfig;
import columns.ColumnIds;

import control.Record;
import control.RecordListener;

import java.util.function.Consumer;

/**
 * A record listener for one request: asks the record for the given columns and hands each update to its
 * handler (which unsubscribes it once it has what it asked for).
 */
public class RequestCallback implements RecordListener {
    private final Consumer<Record> m_handler;
    private final ActionBarConfig m_fields;

    public RequestCallback(Consumer<Record> handler, ColumnIds ids) {
        m_handler = handler;
        m_fields = new ActionBarConfig(ids.ids());
    }

    @Override
    public void onRecordUpdated(Record record) {
        m_handler.accept(record);
    }

    @Override
    public ActionBarConfig getActionConfig() {
        return m_fields;
    }
}
