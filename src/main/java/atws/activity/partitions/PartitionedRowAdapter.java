/*
 * Row adapter for the partitioned page. It keeps its fragment so it can stop the pull-to-refresh
 * indicator when refreshing ends. It also builds PartitionedRowHolder rows tied to that fragment's
 * refresh controller.
 */
package atws.activity.partitions;

import android.view.View;

import app.portfolio.rows.SubscriptionModel;

import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.TableLayout;

public class PartitionedRowAdapter extends BasePartitionedPortfolioFragment.PartitionedPortfolioAdapter {
    public final PartitionedPortfolioFragment fragment;

    public PartitionedRowAdapter(PartitionedPortfolioFragment fragment, BasePartitionedPortfolioFragment basePartitionedPortfolioFragment, SubscriptionModel subscriptionModel) {
        // The qualified super call makes the given fragment the outer instance.
        fragment.super(basePartitionedPortfolioFragment, subscriptionModel);
        this.fragment = fragment;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Only the end of refreshing reaches the refresh controller, so the fragment's controller
        // has to exist by then.
        if (!refreshing) {
            this.fragment.refreshController.stopRefreshing();
        }
    }

    @Override
    public BaseFixedColumnTableRowAdapter.HeaderHolder createRowParams(TableLayout tableLayout, View view, int type) {
        return new PartitionedRowHolder(this, view, tableLayout, type);
    }
}
