package atws.shared.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Short toasts that a developer turns on to follow the screens' lifecycle.
 */
public class DebugToast {

    public static boolean enabled;

    /** The text with the time it happened, to tell toasts in a row apart. */
    public static String format(String text) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text;
    }
}
