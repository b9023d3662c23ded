package atws.shared.activity.base;

import android.app.Activity;

/**
 * Sets the orientation of a screen's activity: a subscription gives one (orientationSetter) and
 * it is applied each time an activity binds to it.
 */
public interface OrientationSetter {

    void setOrientation(Activity activity);
}
