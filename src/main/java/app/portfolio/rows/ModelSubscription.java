package app.portfolio.rows;

import atws.activity.portfolio.BasePortfolioFragmentSubscription;
import atws.shared.activity.base.BaseSubscription;

/**
 * The partitioned portfolio's subscription: its SubscriptionModel is the portfolio source that
 * BasePortfolioFragmentSubscription subscribes on start and reloads; the adapter uses it as its
 * controller.
 */
public class ModelSubscription extends BasePortfolioFragmentSubscription {

    public ModelSubscription(SubscriptionModel model, BaseSubscription.SubscriptionKey key) {
        super(model, key);
    }

    @Override
    public String loggerName() {
        return "ModelSubscription";
    }
}
