/*
 * Defines the partition column of the partitioned portfolio table and the holder that fills its
 * cells. The factory passes 50, end gravity, the action button id and the localized partition
 * header to its base. Each cell holder it creates sets the background of the row container from
 * the row's status.
 */
package app.partitions;

import android.view.Gravity;
import android.view.View;

import atws.app.R;
import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;

import resources.ResourceStrings;

import app.portfolio.rows.BasePartitionPortfolioRowViewHolder;

import portfolio.PortfolioRow;

public class PartitionedRowType extends BaseTableRowFactory {

    public PartitionedRowType() {
        super(50, Gravity.END, R.id.action_button, new String[]{ResourceStrings.getString(R.string.partition)});
    }

    @Override
    public ColumnViewHolder createViewHolder(View itemView) {
        return new PartitionCellHolder(itemView);
    }

    public static class PartitionCellHolder extends BasePartitionPortfolioRowViewHolder {

        public PartitionCellHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View createRowView(PortfolioRow row, PartitionedPortfolioRowType rowType) {
            View container = null;
            // Only cash and position rows get a background, applied to the cell's parent view. A
            // cash header row, and any type not listed, returns null.
            switch (rowType) {
                case CASH:
                case POSITION:
                    container = (View) itemView.getParent();
                    applyRowBackground(row, container);
                    break;
                case CASH_HEADER_ROW:
                    // no special handling
                    break;
            }
            return container;
        }

        public final void applyRowBackground(PortfolioRow portfolioRow, View container) {
            boolean selected = false;
            PortfolioRow.RowStatus action = portfolioRow.status();
            PortfolioRow.ActionRow row = action.actionRow();
            // The expanded background needs an active status. An item row then counts only when
            // expanded, a group row always. Any other row, or a null action row, gets the plain
            // background. Example: an active status with a collapsed item row gives
            // table_header_bkg.
            boolean isSelected = action.isActive();
            if (isSelected && row != null) {
                if (row instanceof PortfolioRow.ItemRow) {
                    selected = ((PortfolioRow.ItemRow) row).isExpanded();
                } else if (row instanceof PortfolioRow.GroupRow) {
                    selected = true;
                }
            }
            container.setBackgroundResource(selected ? R.drawable.table_header_expanded_bkg : R.drawable.table_header_bkg);
        }
    }
}
