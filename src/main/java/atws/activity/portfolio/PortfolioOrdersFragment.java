package atws.activity.portfolio;

import app.orders.table.OrdersModel;
import app.orders.table.OrdersTableAdapter;
import app.orders.ui.LiveOrdersSubscription;

import atws.activity.liveorders.OrdersFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.transactionhistory.TransactionHistoryUtils;

import common.StringUtils;

/**
 * The orders page of the portfolio and of the transaction history: the live orders list on the
 * portfolio's orders view model, whose live updates stay on and which keeps the local search over the
 * orders.
 */
public class PortfolioOrdersFragment extends OrdersFragment implements PortfolioOrdersAdapter.OrdersFilterListener {

    @Override
    public LiveOrdersSubscription createController(BaseSubscription.SubscriptionKey key, Object... args) {
        return new PortfolioOrdersViewModel(key);
    }

    @Override
    public OrdersTableAdapter createAdapter(OrdersModel ordersModel) {
        return new PortfolioOrdersAdapter(this, ordersModel, this);
    }

    /** The local search's text (the page's arguments keep it). */
    @Override
    public String getSearchText() {
        return getArguments() != null ? StringUtils.notNull(getArguments().getString(TransactionHistoryUtils.SEARCH_TEXT)) : "";
    }

    @Override
    public boolean isFilterActive() {
        return ((PortfolioOrdersViewModel) getOrCreateSubscription2()).getViewState().getLocalSearchMode();
    }

    /** Leaves the local search, so that the whole list shows again. */
    public void clearFilters() {
        PortfolioOrdersViewModel viewModel = (PortfolioOrdersViewModel) getOrCreateSubscription2();
        viewModel.setLocalSearchMode(false);
        viewModel.emitFilterTextChanged();
    }
}
