package utils;

/**
 * Counts of the session's connection drops, for the log: how many since the session began and
 * when the last one was.
 */
public final class Diagnostics {
    private static int s_disconnects;
    private static long s_lastDisconnect;

    private Diagnostics() {
    }

    public static synchronized void onDisconnected() {
        s_disconnects++;
        s_lastDisconnect = System.currentTimeMillis();
        Logger.log("Diagnostics: disconnect #" + s_disconnects + " at " + s_lastDisconnect);
    }

    /** A new session starts counting from zero. */
    public static synchronized void reset() {
        s_disconnects = 0;
        s_lastDisconnect = 0L;
    }
}
