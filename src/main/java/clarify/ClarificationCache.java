package clarify;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** The clarifications the session has been given, by conidEx; a new session starts empty. */
public class ClarificationCache extends ConcurrentHashMap<String, JSONObject> {
    private static final ClarificationCache INSTANCE = new ClarificationCache();

    public static ClarificationCache instance() {
        return INSTANCE;
    }
}
