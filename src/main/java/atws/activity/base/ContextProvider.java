package atws.activity.base;

import atws.util.AppLogger;

/**
 * Supplies the AppLogger for an implementer.
 */
public interface ContextProvider {
    AppLogger getLogger2();

}
