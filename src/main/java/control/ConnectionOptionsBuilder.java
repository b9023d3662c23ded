package control;

/**
 * Builds the options of the next connection: whether a drop reconnects and whether closing it logs
 * out (by default it reconnects and doesn't log out).
 */
public class ConnectionOptionsBuilder {
    private boolean m_reconnect = true;
    private boolean m_logout;

    public ConnectionOptionsBuilder setReconnect(boolean reconnect) {
        m_reconnect = reconnect;
        return this;
    }

    public ConnectionOptionsBuilder setLogout(boolean logout) {
        m_logout = logout;
        return this;
    }

    public ConnectOptions build() {
        return new ConnectOptions(m_reconnect, m_logout);
    }
}
