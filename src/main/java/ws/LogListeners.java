package ws;

import java.util.concurrent.CopyOnWriteArrayList;

import common.ILogger;

/**
 * The loggers that follow a web socket or one of its services (the debug screens attach theirs):
 * each line logged here goes to every one of them.
 */
public class LogListeners implements ILogger {
    private final CopyOnWriteArrayList<ILogger> m_loggers = new CopyOnWriteArrayList<>();

    public void addLogger(ILogger logger) {
        m_loggers.addIfAbsent(logger);
    }

    public void removeLogger(ILogger logger) {
        m_loggers.remove(logger);
    }

    @Override
    public void log(String text) {
        for (ILogger logger : m_loggers) {
            logger.log(text);
        }
    }

    @Override
    public void error(String text) {
        for (ILogger logger : m_loggers) {
            logger.error(text);
        }
    }
}
