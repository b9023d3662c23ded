/*
 * Holds the three link keys of the funding section and decides whether the section is available,
 * based on a permission switch fixed when the object is built.
 */
package atws.activity.navmenu;

import app.attrs.AppContext;

public final class FundingMenuSection extends MenuLinksLogic {

    public final boolean permissionRequired;

    public FundingMenuSection(boolean permissionRequired) {
        this.permissionRequired = permissionRequired;

        getLinkItems().add("DEPOSIT_CHECK");
        getLinkItems().add("DEPOSIT_HISTORY");
        getLinkItems().add("DIRECT_DEBITS");
    }

    @Override
    public boolean isAvailable() {
        // With permissionRequired false the section is always available; with true it follows the
        // app config's isEnabled flag.
        return !permissionRequired
                || AppContext.getAppConfig().isEnabled();
    }
}
