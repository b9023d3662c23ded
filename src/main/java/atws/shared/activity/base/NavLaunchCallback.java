package atws.shared.activity.base;

import android.app.Activity;

/**
 * What to do once a collapse of the activity stack reaches its target: which activity is the
 * target and what runs there. Implementers name these in their own words (matches / isTarget,
 * onCollapsed / launch); the defaults lead one to the other.
 */
public interface NavLaunchCallback {

    default boolean isTargetActivity(Activity activity) {
        return isTarget(activity);
    }

    default boolean isTarget(Activity activity) {
        return matches(activity);
    }

    default boolean matches(Activity activity) {
        return false;
    }

    /** The collapse reached the activity; targetReached tells whether it is the target itself. */
    default void onNavigated(Activity activity, boolean targetReached) {
        onCollapsed(activity, targetReached);
    }

    default void onCollapsed(Activity activity, boolean targetReached) {
        launch(activity, true);
    }

    /** Runs the launch from the activity the collapse reached. */
    default void launch(Activity parent, boolean canAnimate) {
    }

    /** False when the launch itself starts no activity. */
    default boolean canLaunch(Activity parent) {
        return true;
    }
}
