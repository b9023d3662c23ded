package atws.shared.persistent;

import atws.shared.app.RequestRegistry;

import java.util.HashMap;
import java.util.Map;

import keyvalue.KeyValueProperties;

/**
 * The connection's certificate questions and the user's answers: each entry (by host, or by the id
 * of the request that asked) holds the address and the answer. The requests that wait for an answer
 * are kept in memory only.
 */
public class ConmanSslStore extends KeyValueProperties {
    private static final String STATE_SEPARATOR = " ";

    public enum State {
        PENDING, ACCEPTED, REJECTED;

        public boolean isAccepted() {
            return this == ACCEPTED;
        }
    }

    public static class Entry {
        private final String m_url;
        private final State m_state;

        public Entry(String url, State state) {
            m_url = url;
            m_state = state;
        }

        public String getUrl() {
            return m_url;
        }

        public State getState() {
            return m_state;
        }
    }

    private final Map m_requests = new HashMap();
    private String m_activeProfile;

    @Override
    public KeyValueProperties.Parser2 getParser() {
        return KeyValueProperties.PARSER;
    }

    /** A certificate question for url: pending until answered. */
    public synchronized void register(long reqId, String url, RequestRegistry.Request request) {
        put(String.valueOf(reqId), State.PENDING + STATE_SEPARATOR + url);
        m_requests.put(String.valueOf(reqId), request);
        m_activeProfile = url;
    }

    /** The address of the latest question. */
    public synchronized String getActiveProfile() {
        return m_activeProfile;
    }

    public synchronized Entry findEntry(String key) {
        String value = (String) get(key);
        if (value == null) {
            return null;
        }
        int idx = value.indexOf(STATE_SEPARATOR);
        return idx < 0 ? new Entry(key, State.valueOf(value)) : new Entry(value.substring(idx + 1), State.valueOf(value.substring(0, idx)));
    }

    @Override
    public synchronized void clear() {
        super.clear();
        m_requests.clear();
        m_activeProfile = null;
    }
}
