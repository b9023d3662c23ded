package atws.shared.app;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The startup worker: one background thread, started with the platform, that runs in order the
 * work which must stay off the main thread (loading and saving storage, post-init, diffs).
 * Tasks wait for the platform with runWhenReady; runOnShutdown tasks run when it stops.
 */
public class StartupManager {

    private static volatile StartupManager s_instance;

    private final HandlerThread m_thread = new HandlerThread("Startup worker");
    private final Handler m_handler;
    private final List<Runnable> m_shutdownTasks = new ArrayList<>();

    private StartupManager() {
        m_thread.start();
        m_handler = new Handler(m_thread.getLooper());
    }

    public static synchronized void start() {
        if (s_instance == null) {
            s_instance = new StartupManager();
        }
    }

    /** Runs the shutdown tasks after what is queued, then ends the worker. */
    public static synchronized void stop() {
        StartupManager manager = s_instance;
        if (manager != null) {
            s_instance = null;
            manager.m_handler.post(() -> {
                for (Runnable task : manager.takeShutdownTasks()) {
                    task.run();
                }
                manager.m_thread.quitSafely();
            });
        }
    }

    public static StartupManager instance() {
        return s_instance;
    }

    public static StartupManager getInstance() {
        return s_instance;
    }

    /** Continues after the startup: on the main thread once the platform is ready, or now without a worker. */
    public static void runAfterStartup(Runnable task) {
        StartupManager manager = s_instance;
        if (manager != null) {
            manager.runWhenReady(task);
        } else {
            task.run();
        }
    }

    public void execute(Runnable task) {
        m_handler.post(task);
    }

    public void post(Runnable task) {
        m_handler.post(task);
    }

    public void runInBackground(Runnable task) {
        m_handler.post(task);
    }

    /** After the tasks queued before it, runs the task on the main thread once the platform is ready. */
    public void runWhenReady(Runnable task) {
        m_handler.post(() -> BaseTwsPlatform.runWhenReady(task));
    }

    public void runOnShutdown(Runnable task) {
        synchronized (m_shutdownTasks) {
            m_shutdownTasks.add(task);
        }
    }

    private List<Runnable> takeShutdownTasks() {
        synchronized (m_shutdownTasks) {
            List<Runnable> tasks = new ArrayList<>(m_shutdownTasks);
            m_shutdownTasks.clear();
            return tasks;
        }
    }
}
