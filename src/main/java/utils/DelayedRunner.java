package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread after a delay. An instance keeps its own runs, so that its owner
 * can drop the pending ones (cancel) when it goes; postDelayed runs one that nobody cancels, under
 * a name for the log.
 */
public class DelayedRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(final String name, long delayMillis, final Runnable runnable) {
        MAIN.postDelayed(() -> {
            Logger.debug("DelayedRunner: running " + name, true);
            runnable.run();
        }, delayMillis);
    }

    public void post(long delayMillis, Runnable runnable) {
        m_handler.postDelayed(runnable, delayMillis);
    }

    public void cancel() {
        m_handler.removeCallbacksAndMessages(null);
    }
}
