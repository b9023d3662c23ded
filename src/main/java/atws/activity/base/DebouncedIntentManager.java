package atws.activity.base;

import android.content.Intent;
import android.os.SystemClock;

/**
 * Drops a second start of the same screen that comes within a short time of the first (a double tap).
 */
public class DebouncedIntentManager {

    public static final long DEBOUNCE_MILLIS = 700;

    private Intent m_lastIntent;
    private long m_lastTime;

    /** True when the intent repeats the previous one within the debounce time; else it is remembered. */
    public synchronized boolean isDebouncedIntent(Intent intent) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = m_lastIntent != null && now - m_lastTime < DEBOUNCE_MILLIS && m_lastIntent.filterEquals(intent);
        if (!repeated) {
            m_lastIntent = intent;
            m_lastTime = now;
        }
        return repeated;
    }
}
