package bootstrap;

import atws.shared.app.StartupTasks;

/**
 * The first step of the platform's start: from now on, an exception that no thread catches leaves
 * a crash report for the next start (the launcher offers to send it) before the process ends.
 */
public class EarlyInit {

    private static boolean s_done;

    public static synchronized void init() {
        if (s_done) {
            return;
        }
        s_done = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
            StartupTasks.recordCrash(thread, t);
            if (previous != null) {
                previous.uncaughtException(thread, t);
            }
        });
    }
}
