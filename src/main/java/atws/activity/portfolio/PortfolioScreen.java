package atws.activity.portfolio;

import atws.activity.base.ActivityCallbacks;

import screens.OcaView;

/**
 * Adds a columns-config listener and page reset and shown notifications to the screen callbacks.
 */
public interface PortfolioScreen extends ActivityCallbacks, OcaView {
    ColumnsConfig.SelectionListener getColumnsConfig();

    void onPageReset();

    void onPageShown();
}
