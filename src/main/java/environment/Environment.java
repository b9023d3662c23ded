package environment;

/**
 * The server environment the client talks to: production, demo, simulated or offline, and the
 * host used when no host setting is given.
 */
public final class Environment {
    public enum Kind { PRODUCTION, DEMO, SIMULATED, OFFLINE }

    /** The farm host of the login options when only a server name is given (see ProdLoginOptionsFragment). */
    public static final String DEFAULT_HOST = "farm1.example";
    public static final int DEFAULT_PORT = 4000;

    public static volatile Kind kind = Kind.PRODUCTION;

    public static String defaultHost() {
        return DEFAULT_HOST;
    }

    public static int defaultPort() {
        return DEFAULT_PORT;
    }

    public static void setKind(Kind newKind) {
        kind = newKind;
    }

    public static boolean isDemo() {
        return kind == Kind.DEMO;
    }

    public static boolean isSimulated() {
        return kind == Kind.SIMULATED;
    }

    public static boolean isOffline() {
        return kind == Kind.OFFLINE;
    }
}
