/*
 * Binds portfolio rows in the partitioned portfolio table, with an open-advisors button and a
 * selection marker per row. Binding runs the base holder first, then shows or hides the marker
 * from the row's status. The marker check is public and final here.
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

public class PortfolioRowHolder extends BaseFixedColumnTableRowAdapter.ClickableRowHolder {

    public final View indicator;

    public PortfolioRowHolder(PartitionedPortfolioActivity portfolioActivity, View itemView, BaseFixedColumnTableRowAdapter.FixedRowHolder fixedRowHolder, BaseFixedColumnTableRowAdapter.ExtraRowHolder extraRowHolder) {
        // The activity is the enclosing instance that the inner ClickableRowHolder needs.
        portfolioActivity.super(itemView, fixedRowHolder, extraRowHolder);
        itemView.findViewById(R.id.open_advisors).setOnClickListener(v -> AdvisorsLauncher.launch(v.getContext()));

        indicator = itemView.findViewById(R.id.selected_indicator);
    }

    @Override
    public void bind(TableRow row, int pos) {
        bindRow((PortfolioRow) row, pos);
    }

    public void bindRow(PortfolioRow row, int pos) {
        // The marker is set on every bind, so a recycled holder never keeps a marker from its
        // previous row.
        super.bind(row, pos);
        boolean showIndicator = shouldShowIndicator(row.status());
        AppUiUtil.setVisibleOrGone(indicator, showIndicator);
    }

    /**
     * True only for an active status whose action row is selected or, for an item row, whose
     * linked row is selected. Example: an active status with an unselected item row whose linked
     * row is selected gives true.
     */
    public final boolean shouldShowIndicator(PortfolioRow.RowStatus action) {
        if (action != null && action.isActive()) {
            PortfolioRow.ActionRow act = action.actionRow();
            if (act != null) {
                if (act.isSelected()) {
                    return true;
                }
                if (act instanceof PortfolioRow.ItemRow item) {
                    PortfolioRow.ActionRow nested = item.linkedRow();
                    if (nested != null && nested.isSelected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
