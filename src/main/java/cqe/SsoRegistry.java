package cqe;

import common.ILoggerCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import service.ServiceResponse;

/**
 * The CQE service answers kept for a while (cacheTimeMillis), by service and parameters, so that a screen that
 * asks again soon gets the same answer without a request (core.CoreHolder).
 */
public class SsoRegistry {
    /** How long an answer is kept (the debug menu can shorten it). */
    public static long cacheTimeMillis = 5 * 60 * 1000L;

    private static final SsoRegistry s_instance = new SsoRegistry();

    private final Map<String, ServiceResponse> m_answers = new ConcurrentHashMap<>();
    private final Map<String, Long> m_times = new ConcurrentHashMap<>();
    private volatile ILoggerCallback m_logger;

    public static SsoRegistry instance() {
        return s_instance;
    }

    /** The answer kept under the key, or null when there is none or it is older than cacheTimeMillis. */
    public ServiceResponse get(String key) {
        Long time = m_times.get(key);
        if (time == null || System.currentTimeMillis() - time > cacheTimeMillis) {
            return null;
        }
        log("CQE answer from cache: " + key);
        return m_answers.get(key);
    }

    public void put(String key, ServiceResponse answer) {
        m_answers.put(key, answer);
        m_times.put(key, System.currentTimeMillis());
    }

    public void clear() {
        m_answers.clear();
        m_times.clear();
    }

    public void setLogger(ILoggerCallback logger) {
        m_logger = logger;
    }

    void log(String message) {
        ILoggerCallback logger = m_logger;
        if (logger != null) {
            logger.logMessageWithFlag(message, false);
        }
    }
}
