package atws.shared.persistent;

import java.util.HashMap;
import java.util.Map;

import keyvalue.KeyValueProperties;

/**
 * The named links that the server sends after login (log upload, password reset, ...), kept for
 * the next start.
 */
public class MiscUrlsStore extends KeyValueProperties {

    /** The link to use before any was received: none is built in. */
    public static String getDefaultMiscUrl() {
        return null;
    }

    @Override
    public KeyValueProperties.Parser2 getParser() {
        return KeyValueProperties.PARSER;
    }

    public synchronized void loadAll(Map urls) {
        for (Map.Entry entry : (Iterable<Map.Entry>) urls.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getMiscUrl(String key) {
        return (String) get(key);
    }

    /** The stored form, as saved. */
    public String raw() {
        return encode();
    }

    public synchronized String snapshot() {
        return new HashMap(this).toString();
    }

    public synchronized Map getUrls() {
        return new HashMap(this);
    }
}
