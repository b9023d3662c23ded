package selvetro;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The screeners of the session: what the server gave of the saved screeners and their metadata,
 * by request. A new session starts without (reset).
 */
public class ScreenerManager {
    private static final ScreenerManager INSTANCE = new ScreenerManager();

    private final Map<String, Object> m_loaded = new ConcurrentHashMap<>();

    public static ScreenerManager instance() {
        return INSTANCE;
    }

    public static ScreenerManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        m_loaded.clear();
    }
}
