package atws.util;

/**
 * Activity helpers of the screens: whether the next recreation of a screen (a mode switch) plays the restart
 * animation.
 */
public final class ActivityUtils {

    private static volatile boolean s_restartAnimation = true;

    private ActivityUtils() {
    }

    public static void setRestartAnimation(boolean restartAnimation) {
        s_restartAnimation = restartAnimation;
    }
}
