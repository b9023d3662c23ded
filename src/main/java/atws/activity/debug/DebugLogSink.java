/*
 * Adapts ILogger to a DebugLogger so that every kind of message reaches the owner as one log call
 * in this sink's fixed color. warning, debug and info go through log; error and logException go
 * through err, which also calls log. The Throwable passed to error is not written, and
 * logException keeps only the exception's message. isEnabled and isVerbose always return true.
 */
package atws.activity.debug;

import common.ILogger;

import utils.ExceptionFormatter;

/**
 * Forwards all log messages to the debug log.
 */
public class DebugLogSink implements ILogger {
    // Log target
    final public DebugLogger owner;
    // Log message text color
    final public int color;

    public DebugLogSink(DebugLogger owner, int color) {
        this.color = color;
        this.owner = owner;
    }

    @Override
    public void warning(String s) {
        log(s);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void debug(String text, boolean format) {
        log(text);
    }

    @Override
    public String stackTrace(Throwable exception) {
        return ExceptionFormatter.format(exception);
    }

    @Override
    public void log(String text) {
        owner.log(text, color);
    }

    @Override
    public void err(String text) {
        log(text);
    }

    @Override
    public void error(String text, Throwable exception) {
        err(text);
    }

    @Override
    public void logException(Exception e) {
        err(e.getMessage());
    }

    @Override
    public void info(String message) {
        log(message);
    }

    @Override
    public boolean isVerbose() {
        return true;
    }
}
