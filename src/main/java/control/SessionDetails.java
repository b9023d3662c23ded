package control;

/** The details of the logged-in session the server gave: its id, the server's build and name. */
public class SessionDetails {
    public final String sessionId;
    public final String serverBuild;
    public final String serverName;

    public SessionDetails(String sessionId, String serverBuild, String serverName) {
        this.sessionId = sessionId;
        this.serverBuild = serverBuild;
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "SessionDetails[" + sessionId + ", build=" + serverBuild + ", server=" + serverName + "]";
    }
}
