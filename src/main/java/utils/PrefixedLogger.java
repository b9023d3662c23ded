/*
 * Wraps another ILogger and puts m_prefix and a space before each text message, leaving it to the
 * delegate where the text goes. Queries such as isDebugEnabled, isInteractive and formatException
 * pass straight through.
 */
package utils;

import common.ILogger;

/**
 * Logger that adds a prefix to every message and passes it on to a delegate logger.
 */
public class PrefixedLogger implements ILogger {

  public final String m_prefix;
  public final ILogger m_delegate;

  public PrefixedLogger(ILogger delegate, String prefix) {
    m_delegate = delegate;
    m_prefix = prefix;
  }

  @Override public void trace(String log) {
    m_delegate.trace(TaggedLogger.prefixMessage(log, m_prefix));
  }

  @Override public boolean isDebugEnabled() {
    return m_delegate.isDebugEnabled();
  }

  @Override public void logFlagged(String log, boolean traceLog) {
    m_delegate.logFlagged(TaggedLogger.prefixMessage(log, m_prefix), traceLog);
  }

  @Override public String formatException(Throwable t) {
    return m_delegate.formatException(t);
  }

  @Override public void verbose(String log) {
    m_delegate.verbose(TaggedLogger.prefixMessage(log, m_prefix));
  }

  @Override public void error(String log) {
    m_delegate.error(TaggedLogger.prefixMessage(log, m_prefix));
  }

  @Override public void errorWithThrowable(String log, Throwable t) {
    m_delegate.errorWithThrowable(TaggedLogger.prefixMessage(log, m_prefix), t);
  }

  @Override public void exception(Exception e) {
    // The exception becomes an error line holding only its message, so the throwable is not passed
    // on, and a null message logs as the prefix followed by null.
    m_delegate.error(TaggedLogger.prefixMessage(e.getMessage(), m_prefix));
  }

  @Override public void info(String log) {
    m_delegate.info(TaggedLogger.prefixMessage(log, m_prefix));
  }

  @Override public boolean isInteractive() {
    return m_delegate.isInteractive();
  }
}
