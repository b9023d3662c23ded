/*
 * Exposes whether a host is destroyed, and its base settings logic.
 */
package atws.activity.base;

public interface ActivityHost {

    boolean isDestroyedState();

    ActivityLogicBase getBaseSettings();

}
