package atws.activity.base;

import atws.util.ActivityLogger;

/**
 * Supplies the ActivityLogger for an implementer.
 */
public interface ContextProvider {
    ActivityLogger getLogger2();

}
