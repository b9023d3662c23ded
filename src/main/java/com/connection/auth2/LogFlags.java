package com.connection.auth2;

/**
 * Whether logs may show user names and tokens in full; off unless a debug build turns it on.
 */
public final class LogFlags {
    public static volatile boolean fullLogging;

    public static boolean isFullLoggingEnabled() {
        return fullLogging;
    }
}
