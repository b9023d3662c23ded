package atws.shared.util;

import utils.Logger;

/**
 * Values the app keeps about how it was started.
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
}
