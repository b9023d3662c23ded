package atws.shared.activity.base;

import columns.ActionBarConfig;

import common.ILogger;

import java.util.HashMap;
import java.util.Map;


/**
 * The expanded row of a list screen (quotes, portfolio, scanner): the key of the row that is open,
 * the extra columns its record needs (getActionBarConfig) and the data loaded for it. Loading asks
 * the owning subscription to refresh, which re-requests the row with these columns.
 */
public class SharedActionHost implements ActionHost, BaseActionHost, ActivityHandle, RowSubscription {

    /**
     * A screen whose list has an expanded row.
     */
    public interface SharedActionListener {
        /** A row that an action changed. */
        default void onItemUpdated(actions.RowAction rowAction) {
        }

        /** Market data of the shared subscription, by its key. */
        default void onSubscriptionUpdate(String key, marketdata.MarketDataMessage message) {
        }
    }

    private final BaseSubscription m_owner;
    private final Map<Object, Boolean> m_flags = new HashMap<>();
    private final ILogger m_logger;
    private Object m_key;
    private Object m_data;
    private boolean m_loaded;
    private Params m_params;

    public SharedActionHost(BaseSubscription owner) {
        m_owner = owner;
        m_logger = BaseSubscription.taggedLogger(getLogTag());
    }

    public String getLogTag() {
        return "SharedActionHost";
    }

    public String handlerKey() {
        return getLogTag();
    }

    public BaseSubscription owner() {
        return m_owner;
    }

    @Override
    public Object key() {
        return m_key;
    }

    public void setKey(Object key) {
        if (m_key == null ? key != null : !m_key.equals(key)) {
            m_key = key;
            invalidateData();
        }
    }

    /**
     * Marks the row under key (for example as released from its list).
     */
    @Override
    public void setFlag(Object key, boolean flag) {
        m_flags.put(key, flag);
    }

    @Override
    public void setValue(Object key, Object value) {
        setKey(key);
        setData(value);
    }

    public boolean getFlag(Object key) {
        Boolean b = m_flags.get(key);
        return b != null && b;
    }

    /**
     * Opens the row under key and loads it.
     */
    public void refresh(Object key) {
        setKey(key);
        m_flags.remove(key);
        load();
    }

    public Params createParams() {
        return new Params();
    }

    /**
     * The columns the expanded row subscribes to.
     */
    public ActionBarConfig getActionBarConfig() {
        if (m_params == null) {
            m_params = createParams();
        }
        return m_params.prepare();
    }

    public void resetColumns() {
        m_params = null;
    }

    public void invalidateData() {
        m_data = null;
        m_loaded = false;
    }

    public void setData(Object data) {
        m_data = data;
        m_loaded = data != null;
    }

    @Override
    public Object getData() {
        return m_data;
    }

    @Override
    public void load() {
        if (m_key == null) {
            return;
        }
        m_logger.log(".load " + m_key);
        m_loaded = true;
        if (m_owner != null && m_owner.isSubscribed()) {
            m_owner.refresh();
        }
    }

    @Override
    public void reset() {
        invalidateData();
    }

    @Override
    public boolean isLoaded() {
        return m_loaded;
    }

    /**
     * The columns of the expanded row; subclasses add theirs in prepare.
     */
    public class Params {
        public final ActionBarConfig config = new ActionBarConfig();

        public ActionBarConfig prepare() {
            return config;
        }
    }
}
