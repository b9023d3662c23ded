package atws.shared.util;

import utils.Logger;

/**
 * Values the app keeps about how it was started, and tests of shown values.
 */
public class ValueUtils {
    private static volatile boolean s_startedFromVideoTask;

    /** The app was opened from the video task (its intent carried the video-task extra). */
    public static void onVideoTaskStarted() {
        s_startedFromVideoTask = true;
        Logger.log("started from the video task", true);
    }

    public static boolean isStartedFromVideoTask() {
        return s_startedFromVideoTask;
    }

    /** A shown value has content: not empty, "N/A" or a dash. */
    public static boolean hasValue(CharSequence value) {
        String text = value != null ? value.toString().trim() : "";
        return !text.isEmpty() && !"N/A".equalsIgnoreCase(text) && !"-".equals(text);
    }

    /** The value's sign, as the value is shown: all but a "-"-prefixed value count as positive. */
    public static boolean isPositive(String value) {
        return value == null || !value.trim().startsWith("-");
    }
}
