package flags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flags the user turns on while the app runs, over what the features say (FORCE_LEGACY_TRADES: the trades
 * page goes back to the legacy list). A flag never set is off.
 */
public final class FlagOverrides {
    private static final Map<String, Boolean> FLAGS = new ConcurrentHashMap<>();

    private FlagOverrides() {
    }

    public static void setFlag(String name, boolean value) {
        FLAGS.put(name, value);
    }

    public static boolean isEnabled(String name) {
        return Boolean.TRUE.equals(FLAGS.get(name));
    }
}
