package atws.activity.base;

import control.FeatureFlags;

/**
 * Debug state comes from FeatureFlags unless an implementer overrides it.
 */
public interface ShowFlagsProvider {
    default boolean isDebugBuild() {
        return FeatureFlags.isDebug();
    }
}
