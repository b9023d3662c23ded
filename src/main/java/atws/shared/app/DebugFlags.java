package atws.shared.app;

/**
 * Whether debugging output beyond the log level is wanted: in developer mode.
 */
public class DebugFlags {

    public static boolean isEnabled() {
        return AppFlags.isDevMode();
    }
}
