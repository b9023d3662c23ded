package experiments;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Features being tried out, each switched on by name (from the server's settings or a debug
 * screen). All are off until switched on.
 */
public final class ExperimentFlags {
    public static final String CHILD_ROWS = "childRows";
    public static final String SUB_POSITIONS = "subPositions";
    public static final Set<String> active = ConcurrentHashMap.newKeySet();

    private ExperimentFlags() {
    }

    /** Some experiment is switched on (the portfolio then shows its experiment layouts). */
    public static boolean isActive() {
        return !active.isEmpty();
    }

    public static boolean isActive(String name) {
        return active.contains(name);
    }

    public static void setActive(String name, boolean on) {
        if (on) {
            active.add(name);
        } else {
            active.remove(name);
        }
    }

    /** Rows of a table show their child rows under them. */
    public static boolean childRowsEnabled() {
        return isActive(CHILD_ROWS);
    }

    public static boolean isSubPositionsEnabled() {
        return isActive(SUB_POSITIONS);
    }
}
