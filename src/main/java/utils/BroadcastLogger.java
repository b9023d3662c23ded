/*
 * Each log call first goes through TaggedLogger, which prefixes the message and writes it to
 * Logger, and then a copy goes to the ILoggers held in listeners. Listeners receive the
 * already-prefixed text, so adding their own prefix would double it.
 */
package utils;

import common.ILogger;
import control.Record;

/**
 * Rich implementation of logger interface.
 * For each log operation, the logger sends a message to the underlying log registers, and to all registered loggers.
 */
public class BroadcastLogger extends TaggedLogger  {

  /**
   * The prefix is kept by TaggedLogger and used both for its own output and for the copies sent to
   * listeners.
   */
  public BroadcastLogger(String prefix) {
    super(prefix);
  }

  public final TableHost<ILogger> listeners = new TableHost<>();

  public void addListener(final ILogger l) {
    listeners.addIfAbsent(l);
  }

  public void removeListener(final ILogger l) {
    listeners.remove(l);
  }

  @Override public void trace(String log) {
    super.trace(log);
    // Prefixed once here, and the one string is shared by all listeners.
    final String logPrefixed = TaggedLogger.prefixMessage(log, prefix);
    listeners.dispatch(listener -> listener.trace(logPrefixed));
  }

  @Override public void logRecord(Object record) {
    super.logRecord(record);
    // Records are forwarded unchanged, because the prefix applies only to text.
    listeners.dispatch(listener -> listener.logRecord(record));
  }

  @Override public void logFlagged(final String log, final boolean traceLog) {
    super.logFlagged(log, traceLog);
    final String logPrefixed = TaggedLogger.prefixMessage(log, prefix);
    listeners.dispatch(listener -> listener.logFlagged(logPrefixed, traceLog));
  }

  @Override public void verbose(String log) {
    super.verbose(log);
    final String logPrefixed = TaggedLogger.prefixMessage(log, prefix);
    listeners.dispatch(listener -> listener.verbose(logPrefixed));
  }

  @Override public void error(String log) {
    super.error(log);
    final String logPrefixed = TaggedLogger.prefixMessage(log, prefix);
    listeners.dispatch(listener -> listener.error(logPrefixed));
  }

  @Override public void errorWithThrowable(String log, Throwable t) {
    super.errorWithThrowable(log, t);
    final String logPrefixed = TaggedLogger.prefixMessage(log, prefix);
    listeners.dispatch(listener -> listener.errorWithThrowable(logPrefixed, t));
  }

  @Override public void exception(Exception e) {
    super.exception(e);
    // Listeners get error with the prefixed exception message rather than exception, so they never
    // see the Exception object or its stack.
    final String logPrefixed = TaggedLogger.prefixMessage(e.getMessage(), prefix);
    listeners.dispatch(listener -> listener.error(logPrefixed));
  }

  @Override public void info(String log) {
    super.info(log);
    final String logPrefixed = TaggedLogger.prefixMessage(log, prefix);
    listeners.dispatch(listener -> listener.info(logPrefixed));
  }

}
