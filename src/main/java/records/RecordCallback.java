package records;

import java.util.function.Consumer;

import columns.ActionBarConfig;

import control.FieldFilter;
import control.Record;
import control.RecordListener;

/** A record listener made of a function: it needs the given columns and hands each change on. */
public class RecordCallback implements RecordListener {
    private final Consumer<Record> m_onUpdate;
    private final ActionBarConfig m_columns;

    public RecordCallback(Consumer<Record> onUpdate, ActionBarConfig columns) {
        m_onUpdate = onUpdate;
        m_columns = columns;
    }

    @Override
    public void onRecordChanged(Record record, FieldFilter changes) {
        m_onUpdate.accept(record);
    }

    @Override
    public ActionBarConfig getMktDataFlags() {
        return m_columns;
    }
}
