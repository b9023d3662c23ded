package records;

import java.util.function.Consumer;

import columns.ActionBarConfig;
import columns.ColumnIds;

import control.FieldFilter;
import control.Record;
import control.RecordListener;

import oca.OcaView;

import portfolio.TagSet;

/**
 * A record listener that hands each change on: to a function, or to the listener set last
 * (setListener), then to its own onRecordUpdate (a screen's callback overrides it). It needs the
 * given columns (null: the listener's own, else the default); with portfolio tags also the
 * record's position and its price.
 */
public class RecordCallback implements RecordListener {
    private final Consumer<Record> m_onUpdate;
    private final ActionBarConfig m_columns;
    private volatile RecordListener m_listener;
    private TagSet m_portfolioTags = TagSet.NONE;

    public RecordCallback(Consumer<Record> onUpdate, ActionBarConfig columns) {
        m_onUpdate = onUpdate;
        m_columns = columns;
    }

    public RecordCallback() {
        this((Consumer<Record>) null, null);
    }

    /** Hands each change to listener, asking for the given columns. */
    public RecordCallback(RecordListener listener, ActionBarConfig columns) {
        this((Consumer<Record>) null, columns);
        m_listener = listener;
    }

    /** Hands each change to listener, asking for the given columns and the position's portfolio tags. */
    public RecordCallback(RecordListener listener, ActionBarConfig columns, TagSet portfolioTags) {
        this(listener, columns);
        m_portfolioTags = portfolioTags;
    }

    public void setListener(RecordListener listener) {
        m_listener = listener;
    }

    /** Hands the changes to listener from now on (e.g. the section a screen shows). */
    public void bind(RecordListener listener) {
        setListener(listener);
    }

    /** A view that shows the record gets each update (its onRecordUpdated). */
    public void bind(OcaView view) {
        setListener(view == null ? null : new RecordListener() {
            @Override
            public void onRecordUpdated(Record record) {
                view.onRecordUpdated(record);
            }
        });
    }

    /** Stops handing changes to listener (null: to whichever listener is bound). */
    public void release(RecordListener listener) {
        if (listener == null || m_listener == listener) {
            m_listener = null;
        }
    }

    /** Hands the record's current values on, as a change of all of them. */
    public void updateRecord(Record record) {
        onRecordChanged(record, null);
    }

    @Override
    public void onRecordChanged(Record record, FieldFilter changes) {
        if (m_onUpdate != null) {
            m_onUpdate.accept(record);
        }
        RecordListener l = m_listener;
        if (l != null) {
            l.onRecordChanged(record, changes);
        }
        onRecordUpdate(record);
    }

    @Override
    public ActionBarConfig getMktDataFlags() {
        if (m_columns != null) {
            return m_portfolioTags.isEmpty() ? m_columns : new ActionBarConfig(m_columns).add(ColumnIds.DISPLAY_VALUE, ColumnIds.POSITION_PRICE);
        }
        ActionBarConfig own = getActionConfig();
        RecordListener l = m_listener;
        return own != null ? own : l != null ? l.getMktDataFlags() : null;
    }
}
