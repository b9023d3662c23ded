package ws;

import com.connection.connect.ConnectionError;

/**
 * The session's web socket to the server's web services (trade data, chart history). One per
 * session (ControlRegistry.getOrCreateWebSocket); it follows the main connection: when that drops,
 * the socket drops too, and it is closed with the session.
 */
public class WebSocketConnection {
    /** Why the socket or a service on it stopped. */
    public enum ErrorType {
        NONE, SSO_FAILED, CONNECTION_LOST, CLOSED
    }

    public enum State {
        DISCONNECTED, CONNECTED, CLOSED
    }

    /** Debug: the next connection's SSO sign-in is sent broken, to see the services fail. */
    public static volatile boolean breakSso;

    private final LogListeners m_logListeners = new LogListeners();
    private volatile State m_state = State.DISCONNECTED;
    private volatile ErrorType m_lastError = ErrorType.NONE;

    public LogListeners getLogListeners() {
        return m_logListeners;
    }

    public State state() {
        return m_state;
    }

    public ErrorType lastError() {
        return m_lastError;
    }

    /** Drops the socket; the next request connects again. */
    public void dropConnection() {
        if (m_state == State.CLOSED) {
            return;
        }
        m_logListeners.log("web socket dropped");
        m_state = State.DISCONNECTED;
        m_lastError = ErrorType.CONNECTION_LOST;
    }

    /** The main connection dropped. */
    public void onDisconnected(ConnectionError error) {
        m_logListeners.log("main connection lost" + (error != null && error.hasReason() ? ": " + error.reason() : ""));
        dropConnection();
    }

    /** The session ended: the socket is closed for good. */
    public void close() {
        m_logListeners.log("web socket closed");
        m_state = State.CLOSED;
        m_lastError = ErrorType.CLOSED;
    }
}
