package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The records of one-time market-data requests (snapshots, order fields). A record takes one
 * snapshot at a time: startSnapshot refuses another while one is out; the listener is told when the
 * data came and then dropped.
 */
public class SnapshotRecordsState extends MarketDataRegistry {
    private final Map<String, SnapshotKind> m_pending = new ConcurrentHashMap<>();

    /** Registers the listener and marks the snapshot sent; false when one is already out for the record. */
    public boolean startSnapshot(Record rec, RecordListener listener, SnapshotKind kind) {
        if (rec == null || m_pending.putIfAbsent(rec.getServerId(), kind) != null) {
            return false;
        }
        rec.setSnapshotRequestTime(System.currentTimeMillis());
        addListener(rec, listener);
        return true;
    }

    /** The listener hears of the next data of the record, once. */
    public void addListener(Record rec, RecordListener listener) {
        if (rec == null || listener == null) {
            return;
        }
        rec.addListener(new RecordListener() {
            @Override
            public void onRecordChanged(Record record, FieldFilter changes) {
                record.removeListener(this);
                m_pending.remove(record.getServerId());
                record.setSnapshotTime(System.currentTimeMillis());
                listener.onRecordChanged(record, changes);
            }

            @Override
            public columns.ActionBarConfig getMktDataFlags() {
                return listener.getMktDataFlags();
            }
        });
    }

    public boolean isPending(Record rec) {
        return rec != null && m_pending.containsKey(rec.getServerId());
    }
}
