/*
 * Impact-style orders list. It sets a specific status filter, builds a compact table adapter with
 * a single row item type, and removes list dividers. It shows an empty-state text once loaded data
 * holds only placeholder rows and scrolls the list on an "atws.SCROLL_UP_ACTION" local broadcast.
 * The model listener and the broadcast observer are registered in onViewCreatedGuarded, the
 * observer on the view lifecycle.
 */
package atws.impact.transactionhistory;

import impactui.ImpactOrdersTableAdapter;
import impactui.OrderRowItem;

import app.orders.table.OrdersModel;
import app.orders.table.OrdersTableAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import atws.activity.liveorders.OrdersFragment;
import atws.shared.ui.table.LayoutType;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.BaseUIUtil;

import app.orders.ui.ColorBarColumn;

import managers.ManagerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import rows.TableRow;

import orders.OrdersStatusFilter;

import utils.TwsLocalBroadcastObserver;

public class ImpactOrdersFragment extends OrdersFragment {
    public TextView emptyStateText;

    @Override
    public boolean isContextMenuEnabled() {
        return false;
    }

    @Override
    public OrdersTableAdapter createAdapter(OrdersModel ordersModel) {
        ((ManagerHolder) ordersModel.getFilterHolder()).setStatusFilter(OrdersStatusFilter.buildSpecificFilter());
        List items = new ArrayList<>();
        items.add(new OrderRowItem(ordersModel));
        // The table layout gets compact type, a color bar column, an empty list and a single
        // OrderRowItem as its only item.
        return new ImpactOrdersTableAdapter(this, ordersModel, new TableLayout(null, LayoutType.COMPACT, new ColorBarColumn(), Collections.emptyList(), items));
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, container, savedInstanceState);
        // Dividers are removed only when the base view is itself a ListView; any other root view
        // is returned unchanged.
        if (view instanceof ListView) {
            BaseUIUtil.removeDivider((ListView) view);
        }
        return view;
    }

    @Override
    public void updateFilter(boolean isRefresh) {
        // Like updateEmptyStateVisibility, this casts the holder to ManagerHolder and so relies on
        // the filter installed in createAdapter.
        ManagerHolder orderFilterManager = (ManagerHolder) getSubscription().getOrdersModel().getFilterHolder();
        // Only a true flag refreshes the orders; false leaves them as they are.
        if (isRefresh) {
            orderFilterManager.refresh();
        }
    }

    private void updateEmptyStateVisibility() {
        OrdersModel ordersModel = locateSubscription().getOrdersModel();
        BaseTableAdapter tableAdapter = getTableAdapter();
        // Nothing happens unless the text view and adapter exist, the model is active and the
        // holder has received data, so before the first load the text keeps its previous
        // visibility.
        if (this.emptyStateText != null && tableAdapter != null && ordersModel.isActive() && ((ManagerHolder) ordersModel.getFilterHolder()).hasReceivedData()) {
            // The empty text is shown only when every row is a placeholder
            boolean allPlaceholders = true;
            // The loop never stops early, and an empty row list leaves allPlaceholders true. For
            // example, zero rows shows the text, and three rows with one real order hides it.
            for (TableRow row : (List<TableRow>) getTableAdapter().getRows()) {
                if (!row.isPlaceholder()) {
                    allPlaceholders = false;
                }
            }
            this.emptyStateText.setVisibility(allPlaceholders ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle bundle) {
        // Found before the base setup runs; updateEmptyStateVisibility still null-checks it.
        this.emptyStateText = (TextView) view.requireViewById(2131428947);
        super.onViewCreatedGuarded(view, bundle);
        // Every change reported by the orders model re-evaluates the empty-state text.
        locateSubscription().getOrdersModel().addExtraListener(() -> updateEmptyStateVisibility());
        // Added to the view lifecycle's observers rather than the fragment's, with the callback
        // routed to scrollToTop.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(Collections.singletonList("atws.SCROLL_UP_ACTION"),
                (Function2<Context, Intent, Unit>) (context, intent) -> scrollToTop(context, intent)));
    }

    /**
     * Both paths return Unit.INSTANCE because the Function2 callback needs a value; with no list
     * view, nothing scrolls.
     */
    private Unit scrollToTop(Context context, Intent intent) {
        ListView listView = getListView();
        if (listView != null) {
            listView.smoothScrollToPosition(-10);
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
