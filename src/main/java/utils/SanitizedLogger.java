/*
 * Each text message passes through BaseUIUtil.buildSymbolText before TaggedLogger adds the prefix
 * and writes it, so the prefix itself is never converted. exception is inherited, so exception
 * messages reach the log without that conversion.
 */
package utils;

import atws.shared.util.BaseUIUtil;

/**
 * Logger that passes every message through BaseUIUtil.buildSymbolText before logging it.
 */
public class SanitizedLogger extends TaggedLogger {
  public SanitizedLogger(String prefix) {
    super(prefix);
  }

  @Override public void trace(String log) {
    super.trace(BaseUIUtil.buildSymbolText(log));
  }

  @Override public void logFlagged(final String log, final boolean traceLog) {
    super.logFlagged(BaseUIUtil.buildSymbolText(log), traceLog);
  }

  @Override public void verbose(String log) {
    super.verbose(BaseUIUtil.buildSymbolText(log));
  }

  @Override public void error(String log) {
    super.error(BaseUIUtil.buildSymbolText(log));
  }

  @Override public void errorWithThrowable(String log, Throwable t) {
    super.errorWithThrowable(BaseUIUtil.buildSymbolText(log), t);
  }

  @Override public void info(String log) {
    super.info(BaseUIUtil.buildSymbolText(log));
  }
}
