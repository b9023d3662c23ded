package connection;

import fix.message.ServerResponse;

/**
 * Hooks on the connection's message processing.
 */
public final class ConnectionSettings {

    /** Sees each response before it is dispatched; TRUE consumes it, null or FALSE lets it pass. */
    public interface MarketDataListener {
        Boolean intercept(String messageType, String market, ServerResponse serverResponse);
    }
}
