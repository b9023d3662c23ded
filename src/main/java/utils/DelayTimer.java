package utils;

import android.os.SystemClock;

/**
 * Counts taps: when the given number of taps comes with no more than the given time between two of
 * them, the action runs and the count starts again. A pause longer than that starts the count anew.
 */
public class DelayTimer {
    private final int m_taps;
    private final Runnable m_action;
    private final long m_maxPauseMillis;
    private int m_count;
    private long m_lastTap;

    public DelayTimer(int taps, Runnable action, long maxPauseMillis) {
        m_taps = taps;
        m_action = action;
        m_maxPauseMillis = maxPauseMillis;
    }

    public synchronized void increment() {
        long now = SystemClock.elapsedRealtime();
        if (m_count > 0 && now - m_lastTap > m_maxPauseMillis) {
            m_count = 0;
        }
        m_lastTap = now;
        m_count++;
        if (m_count >= m_taps) {
            m_count = 0;
            m_action.run();
        }
    }

    public synchronized int count() {
        return m_count;
    }
}
