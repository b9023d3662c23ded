package atws.shared.fyi;

import atws.activity.base.ActivityCallbacks;

/**
 * Provides access to the base activity of an FYI host.
 */
public interface FyiActivityHost {
    /**
     * Returns the base activity of the FYI host.
     * @return the base activity
     */
    ActivityCallbacks getBaseActivity();
}
