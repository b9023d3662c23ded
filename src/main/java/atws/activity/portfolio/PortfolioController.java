/*
 * Portfolio controller contract: reload data and expose the menu loading guard and activity
 * handle.
 */
package atws.activity.portfolio;

import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.ActivityHandle;

public interface PortfolioController {
    void reload();

    ActionHelper.LoadingGuard getMenuConfig();

    ActivityHandle getActivityHandle();
}
