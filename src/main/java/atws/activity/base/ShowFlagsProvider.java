package atws.activity.base;

import control.FeatureFlags;

/**
 * Debug state comes from FeatureFlags unless an implementer overrides it.
 */
public interface ShowFlagsProvider {
    default boolean isDebugBuild() {
        return FeatureFlags.isDebug();
    }

    /** Whether the screen's own feature is on (a screen behind a feature flag or setting says when). */
    default boolean isFeatureEnabled() {
        return true;
    }
}
