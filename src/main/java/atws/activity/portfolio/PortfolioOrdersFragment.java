package atws.activity.portfolio;

import app.orders.ui.LiveOrdersSubscription;

import atws.activity.liveorders.OrdersFragment;
import atws.shared.activity.base.BaseSubscription;

/**
 * The orders page of the portfolio and of the transaction history: the live orders list on the
 * portfolio's orders view model, whose live updates stay on and which keeps the local search over the
 * orders.
 */
public class PortfolioOrdersFragment extends OrdersFragment {

    @Override
    public LiveOrdersSubscription createController(BaseSubscription.SubscriptionKey key, Object... args) {
        return new PortfolioOrdersViewModel(key);
    }

    /** Leaves the local search, so that the whole list shows again. */
    public void clearFilters() {
        PortfolioOrdersViewModel viewModel = (PortfolioOrdersViewModel) getOrCreateSubscription2();
        viewModel.setLocalSearchMode(false);
        viewModel.emitFilterTextChanged();
    }
}
