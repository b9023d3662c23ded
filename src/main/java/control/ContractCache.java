package control;

import java.util.concurrent.ConcurrentHashMap;

/** The contracts the session has looked up, by conidEx; a new session starts empty. */
public class ContractCache extends ConcurrentHashMap<String, Object> {
    private static final ContractCache INSTANCE = new ContractCache();

    public static ContractCache instance() {
        return INSTANCE;
    }
}
