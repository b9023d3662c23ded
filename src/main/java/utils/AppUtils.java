package utils;

/** The app's logging helpers under the name the session and auth classes call them by. */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isDebugLogging() {
        return Logger.isDebugEnabled();
    }

    public static void log(String text) {
        Logger.log(text);
    }

    public static void logDebug(String text) {
        Logger.logDebug(text);
    }

    public static void logInfo(String text) {
        Logger.logInfo(text);
    }

    public static void logError(String text) {
        Logger.logError(text);
    }

    public static void logException(Throwable t) {
        Logger.logException(t);
    }
}
