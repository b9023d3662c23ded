package common;

/** Sees the log lines of a component (a debug screen shows them). */
public interface ILoggerCallback {
    void logMessageWithFlag(String message, boolean informOnPostOnly);
}
