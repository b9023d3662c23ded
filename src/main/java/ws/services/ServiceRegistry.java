package ws.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session's web services by name ("agg-trade-data" is the trade history, "hmds" the sparklines): one instance a name,
 * made when first asked for.
 */
public final class ServiceRegistry {
    private static final Map<String, Object> s_services = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    /** The service of this name, or null when there is none of that name. */
    public static Object get(String name) {
        if (AggTradeDataService.NAME.equals(name)) {
            return s_services.computeIfAbsent(name, n -> new AggTradeDataService());
        }
        if (HmdsService.NAME.equals(name)) {
            return s_services.computeIfAbsent(name, n -> new HmdsService());
        }
        return s_services.get(name);
    }
}
