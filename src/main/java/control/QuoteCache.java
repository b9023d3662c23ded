package control;

import java.util.concurrent.ConcurrentHashMap;

/** The last quotes the session has seen, by conidEx; a new session starts empty. */
public class QuoteCache extends ConcurrentHashMap<String, Object> {
    private static final QuoteCache INSTANCE = new QuoteCache();

    public static QuoteCache instance() {
        return INSTANCE;
    }
}
