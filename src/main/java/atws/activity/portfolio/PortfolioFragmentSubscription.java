/*
 * Builds the concrete portfolio subscription over a PortfolioTableModel; its activity handle adds
 * the expanded-row column to the base action bar configuration.
 */
package atws.activity.portfolio;

import columns.ActionBarConfig;
import columns.ColumnIds;

import atws.shared.activity.base.ActionHost;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.SharedActionHost;

public class PortfolioFragmentSubscription extends BasePortfolioFragmentSubscription implements PortfolioController {

    public PortfolioFragmentSubscription(PortfolioTableModel model,
                                         BaseSubscription.SubscriptionKey subscriptionKey) {
        super(model, subscriptionKey);
    }

    @Override
    public String loggerName() {
        return "PortfolioFragmentSubscription";
    }

    /**
     * Creates the activity handler whose action bar configuration is extended once and cached.
     */
    @Override
    public ActionHost createActivityHandle() {
        // Each call makes a new handler with its own empty configuration cache.
        return new SharedActionHost(this) {
            public ActionBarConfig config = null;
            @Override
            public ActionBarConfig getActionBarConfig() {
                // The base configuration is copied once, given EXPANDED_ROW and reused, so base
                // changes made after the first call are not picked up.
                if (config == null) {
                    ActionBarConfig portfolioConfigOverride = new ActionBarConfig(super.getActionBarConfig());
                    portfolioConfigOverride.add(ColumnIds.EXPANDED_ROW);
                    config = portfolioConfigOverride;
                }
                return config;
            }

            @Override
            public String handlerKey() {
                return "PortfolioFragmentSubscription.ExpandedRowSubscription";
            }
        };
    }
}
