package preview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The order previews the server gave in this session, by order key; a new session starts empty. */
public final class PreviewCache {
    private static final Map<String, Object> PREVIEWS = new ConcurrentHashMap<>();

    private PreviewCache() {
    }

    public static void clear() {
        PREVIEWS.clear();
    }
}
