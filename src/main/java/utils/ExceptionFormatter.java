package utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats exceptions (message and stack) as text for the log, and, once installed, logs every
 * exception that no thread catches before handing it to the handler that was there before (while
 * not started, it keeps them until flush).
 */
public class ExceptionFormatter implements Thread.UncaughtExceptionHandler {

    /** Where logs are uploaded from the public network, and from any other. */
    public static final String LOG_TARGET_PUBLIC = "https://logs.broker.example/upload";
    public static final String LOG_TARGET_DEFAULT = "https://logs-internal.broker.example/upload";

    private static ExceptionFormatter s_instance;

    private Thread.UncaughtExceptionHandler m_previous;
    private boolean m_started;
    private boolean m_installed;
    private final List<String> m_pending = new ArrayList<>();

    public static synchronized ExceptionFormatter instance() {
        if (s_instance == null) {
            s_instance = new ExceptionFormatter();
        }
        return s_instance;
    }

    /** The installed handler, or null when none is installed. */
    public static synchronized ExceptionFormatter handler() {
        return s_instance != null && s_instance.m_installed ? s_instance : null;
    }

    /** Uninstalls the handler and forgets the instance. */
    public static synchronized void reset() {
        if (s_instance != null) {
            s_instance.uninstall();
            s_instance = null;
        }
    }

    public static String format(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static void logException(Throwable t) {
        Logger.logException(t);
    }

    /** Uncaught exceptions are logged from now on. */
    public void start() {
        m_started = true;
    }

    public void stop() {
        m_started = false;
    }

    /** The exceptions that came while logging was off go to the log now. */
    public void flush() {
        List<String> pending;
        synchronized (m_pending) {
            pending = new ArrayList<>(m_pending);
            m_pending.clear();
        }
        for (String text : pending) {
            Logger.error(text);
        }
    }

    public synchronized void install() {
        if (!m_installed) {
            m_installed = true;
            m_previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private synchronized void uninstall() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(m_previous);
        }
        m_previous = null;
        m_installed = false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        if (m_started) {
            Logger.errorWithThrowable("Uncaught exception in " + thread.getName(), t);
        } else {
            synchronized (m_pending) {
                m_pending.add("Uncaught exception in " + thread.getName() + "\n" + format(t));
            }
        }
        if (m_previous != null) {
            m_previous.uncaughtException(thread, t);
        }
    }
}
