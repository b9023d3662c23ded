package utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.ILogger;

import fix.message.FixMessage;

import orders.OrdersSnapshot;
import orders.OrdersStorage;
import orders.OrdersStorageListener;

/**
 * Records received from the server, kept by key: a newer message for a known key merges into the
 * record already kept.
 */
public abstract class RecordStorage {
    protected final Map<Long, BaseEntity> records = new LinkedHashMap<>();
    private OrdersStorageListener m_listener;
    private ILogger m_logger;

    /** The fields that make up a record's key. */
    public abstract List getKeyFields();

    public abstract BaseEntity createRecord(FixMessage message);

    public abstract Long getKey(FixMessage message);

    /** A change for one record (by key), or for all of them (null). */
    public abstract void update(Object key);

    public abstract String getName();

    public void setListener(OrdersStorageListener listener) {
        m_listener = listener;
    }

    public ILogger getLogger() {
        if (m_logger == null) {
            m_logger = new TaggedLogger(getName());
        }
        return m_logger;
    }

    public BaseEntity getRecord(Long key) {
        return records.get(key);
    }

    /** Takes in the orders of a snapshot, then tells the listener. */
    public void publish(OrdersSnapshot snapshot) {
        for (Object item : snapshot.getOrders()) {
            FixMessage message = (FixMessage) item;
            Long key = getKey(message);
            if (key == null) {
                continue;
            }
            BaseEntity fresh = createRecord(message);
            BaseEntity known = records.get(key);
            if (known != null) {
                known.mergeFrom(fresh);
            } else {
                records.put(key, fresh);
            }
        }
        OrdersStorageListener listener = m_listener;
        if (listener != null && this instanceof OrdersStorage) {
            listener.onOrdersUpdated((OrdersStorage) this, snapshot);
        }
    }

    public void clear() {
        records.clear();
    }
}
