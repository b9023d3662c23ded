package atws.shared.persistent;

/**
 * The login form's mode for user names: in the alternate mode only the characters of account user
 * names (letters, digits, '.', '_', '-', '@') may be typed; otherwise any printable text.
 */
public final class LoginModes {
    private static volatile boolean s_alternateMode;

    private LoginModes() {
    }

    public static boolean isAlternateMode() {
        return s_alternateMode;
    }

    public static void setAlternateMode(boolean alternateMode) {
        s_alternateMode = alternateMode;
    }
}
