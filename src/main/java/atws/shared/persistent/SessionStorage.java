package atws.shared.persistent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values kept for the running session only (not written to storage); a new session starts empty. */
public final class SessionStorage {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private SessionStorage() {
    }

    public static void clear() {
        VALUES.clear();
    }
}
