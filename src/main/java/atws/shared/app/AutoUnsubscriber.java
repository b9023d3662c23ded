package atws.shared.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A timer for subscriptions that are left running while the application is in the background:
 * onPause schedules their release, onResume cancels it. The clock tick (once a minute) runs a task
 * that is overdue because the handler was held back while the device slept.
 */
public class AutoUnsubscriber {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private Runnable m_task;
    private long m_dueAt;

    public void onPause() {
        // nothing is released by default
    }

    public void onResume() {
        cancel();
    }

    public void onTick() {
        Runnable task = m_task;
        if (task != null && SystemClock.uptimeMillis() >= m_dueAt) {
            cancel();
            task.run();
        }
    }

    public boolean isScheduled() {
        return m_task != null;
    }

    public void schedule(long delayMs, Runnable task) {
        cancel();
        m_task = task;
        m_dueAt = SystemClock.uptimeMillis() + delayMs;
        m_handler.postDelayed(this::onTick, delayMs);
    }

    public void cancel() {
        m_task = null;
        m_handler.removeCallbacksAndMessages(null);
    }
}
