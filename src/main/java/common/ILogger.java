package common;

import utils.ExceptionFormatter;
import utils.Logger;

/**
 * A logger object. Every method has a default that ends in {@link #log(String)} or
 * {@link #logFlagged(String, boolean)}, which default to each other: an implementation writes at
 * least one of the two.
 */
public interface ILogger {

    default void log(String text) {
        logFlagged(text, false);
    }

    /** traceLog: write the text even when debug logging is off. */
    default void logFlagged(String text, boolean traceLog) {
        log(text);
    }

    default void log(String text, boolean traceLog) {
        logFlagged(text, traceLog);
    }

    default void write(String text, boolean traceLog) {
        logFlagged(text, traceLog);
    }

    default void logWithFlag(String text, boolean traceLog) {
        logFlagged(text, traceLog);
    }

    default void logMessage(String text, boolean traceLog) {
        logFlagged(text, traceLog);
    }

    /** A record (control.Record) as it is, for tracing what the server sent. */
    default void logRecord(Object record) {
        log(String.valueOf(record));
    }

    default boolean isEnabled() {
        return true;
    }

    default boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    /** Whether extended logging (whole messages) is on. */
    default boolean isExtLogEnabled() {
        return isDebugEnabled();
    }

    default boolean isDebug() {
        return isDebugEnabled();
    }

    default boolean isVerbose() {
        return isDebugEnabled();
    }

    default boolean isInteractive() {
        return false;
    }

    default void trace(String text) {
        log(text);
    }

    default void verbose(String text) {
        log(text);
    }

    default void debug(String text) {
        if (isDebugEnabled()) {
            log(text);
        }
    }

    default void debug(String text, boolean traceLog) {
        if (traceLog || isDebugEnabled()) {
            log(text);
        }
    }

    default void info(String text) {
        log(text);
    }

    default void logInfo(String text) {
        info(text);
    }

    default void info(String text, boolean traceLog) {
        logFlagged(text, traceLog);
    }

    default boolean extLogEnabled() {
        return Logger.extLogEnabled();
    }

    default void warning(String text) {
        log(text);
    }

    default void warn(String text) {
        warning(text);
    }

    /** traceLog: write the warning even when debug logging is off. */
    default void warning(String text, boolean traceLog) {
        logFlagged(text, traceLog);
    }

    default void logWarning(String text) {
        warning(text);
    }

    /** Logs a throwable as an error, with its trace. */
    default void error(Throwable t) {
        errorWithThrowable(String.valueOf(t), t);
    }

    default void error(String text) {
        log(text);
    }

    /** An error that is always written, with the caller's stack when asked. */
    default void critical(String text, boolean withTrace) {
        if (withTrace) {
            errorWithThrowable(text, new Exception("trace"));
        } else {
            error(text);
        }
    }

    default void err(String text) {
        error(text);
    }

    /** An error to report (logged as an error). */
    default void reportError(String text) {
        error(text);
    }

    default void logError(String text) {
        error(text);
    }

    default void errorWithThrowable(String text, Throwable t) {
        error(text + '\n' + formatException(t));
    }

    default void error(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    default void err(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    default void logError(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    default void errorWithTrace(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    default void severe(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    /** A fault that is not fatal: logged with its stack. */
    default void report(Throwable t) {
        errorWithThrowable(String.valueOf(t.getMessage()), t);
    }

    default void exception(Exception e) {
        errorWithThrowable(e.getMessage(), e);
    }

    default void logException(Exception e) {
        exception(e);
    }

    default String formatException(Throwable t) {
        return ExceptionFormatter.format(t);
    }

    default String stackTrace(Throwable t) {
        return formatException(t);
    }
}
