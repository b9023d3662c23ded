/*
 * Accumulates a call count and total nanoseconds across paired start and stop calls, and formats
 * them as text; start and stop do nothing while disabled.
 */
package profiling;

public class CallTimer {

    public final String name;
    public boolean enabled = true;
    public long startNanos;
    public int callCount;
    public long totalNanos;

    public CallTimer(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public CallTimer() {
        this("", true);
    }

    public void start() {
        if (!enabled) {
            return;
        }

        startNanos = System.nanoTime();
    }

    /**
     * Returns the nanoseconds since the last start and counts one call; when disabled it returns 0
     * and leaves the totals untouched.
     */
    public long stop() {
        if (!enabled) {
            return 0;
        }

        long time = System.nanoTime() - startNanos;
        callCount++;
        totalNanos += time;
        return time;
    }

    public void setActive(boolean active) {
        enabled = active;
    }

    /** The time since the last start(). */
    public long getElapsedNanos() {
        // Unlike stop, this reads the clock even when disabled and changes no totals.
        return System.nanoTime() - startNanos;
    }

    public String getElapsedText() {
        return getElapsedNanos() / 1000000 + " ms";
    }

    /** Forgets the calls counted so far. */
    public void reset() {
        callCount = 0;
        totalNanos = 0;
    }

    public String summary() {
        // The average is integer nanosecond division before conversion to milliseconds, and max(1,
        // ...) avoids dividing by zero: 5,000,001 ns over 2 calls gives avg=2.5.
        return name + "[calls=" + callCount + "; millis=" + totalNanos / 1000000.0 + "; avg=" + (totalNanos / Math.max(1, callCount)) / 1000000.0 + "]";
    }
}
