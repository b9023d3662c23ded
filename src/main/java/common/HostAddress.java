package common;

/**
 * A server address as the host setting names it: "[server@]host[:port]". The server part is the
 * name the client asks for at login (the reference id); host and port are where to connect.
 */
public class HostAddress {
    public final String server;
    public final String host;
    public final int port;

    public HostAddress(String server, String host, int port) {
        this.server = server;
        this.host = host;
        this.port = port;
    }

    public String server() {
        return server;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    @Override
    public String toString() {
        return (server != null ? server + "@" : "") + host + ":" + port;
    }
}
