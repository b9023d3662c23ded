package contract;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The origins of cross-marketing offers by the contract (and symbol) they promote: an order ticket
 * opened on such a contract reports that origin instead of its screen's. Nothing in this program
 * places an offer, so no origin is known and the ticket keeps its own.
 */
public final class CrossMarketingController {
    public static final CrossMarketingController INSTANCE = new CrossMarketingController();

    private final Map<String, String> m_origins = new ConcurrentHashMap<>();

    private CrossMarketingController() {
    }

    /** The origin for the contract id, else for the symbol; null when none is known. */
    public String getCrossMarketingOrigin(String conid, String symbol) {
        String origin = conid != null ? m_origins.get(conid) : null;
        return origin != null || symbol == null ? origin : m_origins.get(symbol);
    }
}
