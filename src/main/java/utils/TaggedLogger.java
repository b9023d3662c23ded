/*
 * Writes every message to the static Logger with the prefix and a space in front, and all text
 * paths go through prefixMessage. BroadcastLogger and SanitizedLogger extend this class. Debug
 * state comes from Logger and interactivity from ControlRegistry.
 */
package utils;

import common.ILogger;
import control.ControlRegistry;

/**
 * Logger that puts its prefix in front of every message before writing it to the log.
 */
public class TaggedLogger implements ILogger {

  public final String prefix;
  public final MessageBuffer buffer;

  public TaggedLogger(String prefix) {
    // The default capacity 200 and time span 10000 are handed to MessageBuffer.
    this(prefix, 200, 10000L);
  }

  public TaggedLogger(String prefix, final int bufferCapacity, final long timeSpan) {
    this.prefix = prefix;
    this.buffer = new MessageBuffer(bufferCapacity, timeSpan);
  }

  public static String prefixMessage(final String message, final String prefix) {
    // Plain concatenation: prefix Net and message up give Net up, and a null on either side
    // appears as the text null.
    return prefix + " " + message;
  }

  @Override public void trace(String log) {
    final String logPrefixed = prefixMessage(log, prefix);
    Logger.trace(logPrefixed);
  }

  @Override public boolean isDebugEnabled() {
    return Logger.isDebugEnabled();
  }

  @Override public void logFlagged(final String log, final boolean traceLog) {
    final String logPrefixed = prefixMessage(log, prefix);
    Logger.logFlagged(logPrefixed, traceLog);
  }

  @Override public String formatException(Throwable e) {
    return ExceptionFormatter.format(e);
  }

  @Override public void verbose(String log) {
    final String logPrefixed = prefixMessage(log, prefix);
    Logger.verbose(logPrefixed);
  }

  @Override public void error(String log) {
    final String logPrefixed = prefixMessage(log, prefix);
    Logger.error(logPrefixed);
  }

  @Override public void errorWithThrowable(String log, Throwable t) {
    final String logPrefixed = prefixMessage(log, prefix);
    Logger.errorWithThrowable(logPrefixed, t);
  }

  @Override public void exception(Exception e) {
    // Only the message is logged, at error level, with no stack trace.
    final String logPrefixed = prefixMessage(e.getMessage(), prefix);
    Logger.error(logPrefixed);
  }

  @Override public void info(String log) {
    final String logPrefixed = prefixMessage(log, prefix);
    Logger.info(logPrefixed);
  }

  @Override public boolean isInteractive() {
    return ControlRegistry.isInteractiveLogin();
  }
}
