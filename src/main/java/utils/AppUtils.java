package utils;

/** The app's logging helpers and null-safe checks under the name their callers use (each hands on to Logger). */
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

    public static void log(String text, boolean traceLog) {
        Logger.log(text, traceLog);
    }

    public static void warning(String text) {
        Logger.warning(text);
    }

    public static void warn(String text, boolean traceLog) {
        Logger.logWarning(text, traceLog);
    }

    public static void error(String text) {
        Logger.error(text);
    }

    public static void logException(String text, Throwable t) {
        Logger.logException(text, t);
    }

    public static boolean isEmpty(java.util.Collection<?> c) {
        return Logger.isEmpty(c);
    }

    public static boolean isNotEmpty(java.util.Collection<?> c) {
        return Logger.isNotEmpty(c);
    }

    public static boolean areEqual(Object a, Object b) {
        return Logger.areEqual(a, b);
    }

    public static boolean isInvalid(Number value) {
        return Logger.isInvalid(value);
    }

    /** The text of a char sequence, null for null. */
    public static String asString(CharSequence s) {
        return s != null ? s.toString() : null;
    }

    public static double doubleOr(Double value, double fallback) {
        return value != null ? value : fallback;
    }

    public static boolean booleanOr(Boolean value, boolean fallback) {
        return value != null ? value : fallback;
    }
}
