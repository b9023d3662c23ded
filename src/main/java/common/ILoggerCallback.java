package common;

/** Sees the log lines of a component (a debug screen shows them). */
public interface ILoggerCallback {
    void logMessageWithFlag(String message, boolean informOnPostOnly);

    /** The callback shows log lines. */
    default boolean supportsLogging() {
        return true;
    }

    default void logMessage(String message) {
        logMessageWithFlag(message, false);
    }

    default void logInfo(String info) {
        logMessage(info);
    }

    default void logWarning(String message) {
        logMessage(message);
    }

    default void logError(String error) {
        logMessage(error);
    }

    default void logErrorWithCause(String error, Throwable cause) {
        logError(error + "\n" + formatError(cause));
    }

    default void onException(Exception e) {
        logErrorWithCause(String.valueOf(e.getMessage()), e);
    }

    /** The throwable as text: its message and stack. */
    default String formatError(Throwable throwable) {
        return utils.ExceptionFormatter.format(throwable);
    }
}
