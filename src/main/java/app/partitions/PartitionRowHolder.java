/*
 * Binds portfolio rows in the partitioned portfolio table and shows a selection marker beside each
 * one. bind casts to PortfolioRow and runs the base binding first. It then reads the row's status
 * to make the marker visible or gone. Each row's open-advisors button launches the advisors
 * screen.
 */
package app.partitions;

import android.view.View;

import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.app.R;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.util.AppUiUtil;

import rows.TableRow;

import portfolio.PortfolioRow;

import advisors.AdvisorsLauncher;

public class PartitionRowHolder extends BaseFixedColumnTableRowAdapter.ClickableRowHolder {

    public final View indicator;

    public PartitionRowHolder(PartitionedPortfolioActivity activity, View itemView, BaseFixedColumnTableRowAdapter.FixedRowHolder fixedRowHolder, BaseFixedColumnTableRowAdapter.ExtraRowHolder extraRowHolder) {
        // ClickableRowHolder is an inner class, so the activity is passed as its enclosing
        // instance.
        activity.super(itemView, fixedRowHolder, extraRowHolder);
        itemView.findViewById(R.id.open_advisors).setOnClickListener(v -> AdvisorsLauncher.launch(v.getContext()));

        indicator = itemView.findViewById(R.id.selected_indicator);
    }

    @Override
    public void bind(TableRow row, int pos) {
        bindRow((PortfolioRow) row, pos);
    }

    /**
     * True only for an active status whose action row is selected or, for an item row, whose
     * linked row is selected. A null status or action row gives false.
     */
    private boolean shouldShowIndicator(PortfolioRow.RowStatus action) {
        if (action != null && action.isActive()) {
            PortfolioRow.ActionRow row = action.actionRow();
            if (row != null) {
                if (row.isSelected()) {
                    return true;
                }
                if (row instanceof PortfolioRow.ItemRow item) {
                    PortfolioRow.ActionRow nested = item.linkedRow();
                    if (nested != null && nested.isSelected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void bindRow(PortfolioRow row, int pos) {
        super.bind(row, pos);
        PortfolioRow.RowStatus action = row.status();
        boolean showIndicator = shouldShowIndicator(action);
        AppUiUtil.setVisibleOrGone(indicator, showIndicator);
    }
}
