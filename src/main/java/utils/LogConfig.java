package utils;

/**
 * How much the app logs: verbose when the log tag is loggable at VERBOSE.
 */
public final class LogConfig {

    private static final LogConfig s_instance = new LogConfig();

    private LogConfig() {
    }

    public static LogConfig instance() {
        return s_instance;
    }

    public boolean isVerbose() {
        return Logger.extLogEnabled();
    }
}
