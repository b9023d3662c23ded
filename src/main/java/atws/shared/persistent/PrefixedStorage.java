package atws.shared.persistent;

import keyvalue.KeyValueProperties;

import utils.Logger;

/**
 * Named text values saved as one encoded string. Each change runs the save callback that the owner
 * gives (it writes the whole store); the prefix marks the store's entries in the log.
 */
public class PrefixedStorage extends KeyValueProperties {
    private final String m_prefix;
    private final Runnable m_saver;
    private boolean m_decoding;

    public PrefixedStorage(String prefix, Runnable saver) {
        m_prefix = prefix;
        m_saver = saver;
    }

    @Override
    public KeyValueProperties.Parser2 getParser() {
        return KeyValueProperties.PARSER;
    }

    public String prefix() {
        return m_prefix;
    }

    /** Loading the stored text replaces the values without saving them again. */
    @Override
    public synchronized void decode(String data) {
        m_decoding = true;
        try {
            super.decode(data);
        } finally {
            m_decoding = false;
        }
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        saved(key + " stored");
        return old;
    }

    @Override
    public synchronized void clear() {
        boolean hadData = !isEmpty();
        super.clear();
        if (hadData) {
            saved("cleared");
        }
    }

    private void saved(String what) {
        if (!m_decoding) {
            Logger.log(m_prefix + what, true);
            m_saver.run();
        }
    }
}
