package atws.activity.trades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.trades.TradesViewModel;

import amc.datamodel.trades.TradesDataModel;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

import java.util.List;

import org.json.JSONException;

import tradedata.TradeData;

/**
 * The trades list: the legacy trades page of the portfolio and of the transaction history (and the
 * list a contract search there shows). It shows the trades of its TradesViewModel's data model in a
 * TradesAdapter, the empty view while there are none, and opens a trade's details on a tap.
 */
public class TradesFragment extends BaseTradesFragment<TradesViewModel> {
    public ListView listView;
    public TradesAdapter adapter;
    public View emptyView;

    @Override
    public TradesViewModel createSubscription(BaseSubscription.SubscriptionKey key, Object... extra) {
        return new TradesViewModel(key);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trades_fragment, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        emptyView = view.findViewById(R.id.trades_empty);
        adapter = createTradesAdapter();
        adapter.dataModel = getOrCreateSubscription2().getDataModel();
        listView = adapter.listView;
        listView.setOnItemClickListener((parent, row, position, id) -> onTradeClick(position));
        setupEmptyView();
        adapter.rebuildItems();
    }

    public TradesAdapter createTradesAdapter() {
        return new TradesAdapter(this);
    }

    /** Whether the page's configuration menu offers the trade actions. */
    public boolean isTradeMenuEnabled() {
        return true;
    }

    /** Whether the page is scoped by the account chooser of its host. */
    public boolean showsAccountSelector() {
        return true;
    }

    /** Whether the page is scoped by a period the host lets the user pick. */
    public boolean showsPeriodSelector() {
        return true;
    }

    @Override
    public boolean hasConfigMenuItems() {
        return isTradeMenuEnabled() && super.hasConfigMenuItems();
    }

    /** The empty view stands in for the list while it has no trades. */
    public void setupEmptyView() {
        if (listView != null && emptyView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    private void onTradeClick(int position) {
        Object row = adapter.getItem(position);
        if (row instanceof TradesTableRow && ((TradesTableRow) row).isSelectable()) {
            openTradeDetails((TradesTableRow) row);
        }
    }

    /** The data model's trades changed. */
    public void onTradesChanged(TradesDataModel.TradesUpdateEvents events) {
        onTradesDataChanged();
    }

    /** The view model asked its trades again: the old ones no longer hold. */
    public void onResubscribed() {
        onTradesCleared();
    }

    /** The adapter rebuilt its rows from these trades. */
    public void onTradesUpdated(List<TradeData> trades) {
        if (emptyView != null) {
            emptyView.setVisibility(trades.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showTrades() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTradesDataChanged() {
        if (adapter != null) {
            adapter.rebuildItems();
        }
    }

    @Override
    public void onTradesUpdated() {
        onTradesDataChanged();
    }

    @Override
    public void refreshTrades() {
        refreshParentTrades();
    }

    @Override
    public void onTradesCleared() {
        TradesViewModel viewModel = getSubscription();
        if (viewModel != null) {
            viewModel.getDataModel().reset();
        }
        onTradesDataChanged();
    }

    @Override
    public void onRefreshTrades() {
        refreshTrades();
    }

    @Override
    public void onTradesRestore() {
        onTradesDataChanged();
    }
}
