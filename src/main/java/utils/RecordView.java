package utils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a task once after a delay on a timer thread of the given name (the contract search's
 * type-ahead pacer). One daemon thread serves each name; a task cancelled before its time does not run.
 */
public final class RecordView {
    private static final Map<String, Timer> s_timers = new ConcurrentHashMap<>();

    private RecordView() {
    }

    /** A delay below zero runs the task at once. */
    public static void schedule(String name, long delayMs, TimerTask task) {
        Timer timer = s_timers.computeIfAbsent(name, n -> new Timer(n, true));
        try {
            timer.schedule(task, Math.max(0, delayMs));
        } catch (IllegalStateException e) {
            // The timer's thread has ended; replace it with a fresh one and try once more.
            s_timers.remove(name, timer);
            s_timers.computeIfAbsent(name, n -> new Timer(n, true)).schedule(task, Math.max(0, delayMs));
        }
    }
}
