package utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks later, on one background thread (a task that touches views switches to the UI thread
 * itself). The name tells the task in the log when it fails.
 */
public final class TaskScheduler {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TaskScheduler");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskScheduler() {
    }

    public static void runDelayed(final String name, long delayMillis, final Runnable task) {
        EXECUTOR.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error("task '" + name + "' failed", e);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
