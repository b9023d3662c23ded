/*
 * Expandable table row whose header text, visibility, click and action handling all come from the
 * owning fragment's refresh controller, reached through the adapter.
 */
package atws.activity.partitions;

import android.view.View;

import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.TableLayout;

public class PartitionedRowHolder extends BaseFixedColumnTableRowAdapter.ExpandableHolder {
    public final PartitionedRowAdapter adapter;

    public PartitionedRowHolder(PartitionedRowAdapter partitionedRowAdapter, View view, TableLayout tableLayout, int type) {
        // The qualified super call makes the given adapter the holder's outer instance.
        partitionedRowAdapter.super(view, tableLayout, type);
        this.adapter = partitionedRowAdapter;
    }

    @Override
    public String getHeaderText() {
        // Read from the controller on every call, not cached.
        return this.adapter.fragment.refreshController.getBannerText();
    }

    @Override
    public void onHeaderAction(int action) {
        this.adapter.fragment.refreshController.onBannerAction(action);
    }

    @Override
    public void onHeaderClick() {
        this.adapter.fragment.refreshController.onBannerClick();
    }

    @Override
    public boolean isHeaderVisible() {
        return this.adapter.fragment.refreshController.isBannerVisible();
    }
}
