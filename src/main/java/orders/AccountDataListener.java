package orders;

import java.util.Set;

/**
 * A screen's interest in an account's data: the value names it shows and its callback. It hears
 * an answer that carries one of its names (any answer when it names none); immediate: it gets the
 * cached data at once when it is added.
 */
public class AccountDataListener {
    private final Set<String> m_keys;
    private final AccountDataCallback m_callback;
    private final boolean m_immediate;

    public AccountDataListener(Set keys, AccountDataCallback callback, boolean immediate) {
        m_keys = keys;
        m_callback = callback;
        m_immediate = immediate;
    }

    public boolean isImmediate() {
        return m_immediate;
    }

    public void onData(AccountRelatedData data) {
        if (m_keys == null || m_keys.isEmpty()) {
            m_callback.onAccountData(data);
            return;
        }
        for (String key : m_keys) {
            if (data.getValues().containsKey(key)) {
                m_callback.onAccountData(data);
                return;
            }
        }
    }

    public void onError(String error) {
        m_callback.onError(error);
    }
}
