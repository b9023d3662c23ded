package app.portfolio.rows;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.partitions.PartitionedPortfolioRowType;

import portfolio.PortfolioRow;
import portfolio.RowAnimation;

/**
 * The holder of an item row of the partitioned portfolio (an account or model of a section): its title
 * (the item's name, as adjustTitle shapes it) and its summary. The row's own view is the one its
 * animation resizes; a holder adds the views that grow with it (prepareAnimation).
 */
public class BasePortfolioRowHolder extends BasePartitionPortfolioRowViewHolder {
    public final TextView nameView;
    public final TextView detailView;

    public BasePortfolioRowHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        detailView = itemView.findViewById(R.id.summary);
    }

    /** Whether a tap opens the item (its accounts or positions) under the row. */
    public boolean canExpand() {
        return true;
    }

    /** The title as the row shows it. */
    public String adjustTitle(String title) {
        return title != null ? title : "";
    }

    /** Shows the item of the row; the view returned is the one that the row's layout and animation size. */
    public View bind(PortfolioRow row, PartitionedPortfolioRowType rowType) {
        PortfolioRow.ItemRow item = row.getItemRow();
        if (item != null) {
            if (nameView != null) {
                nameView.setText(adjustTitle(item.getName()));
            }
            if (detailView != null) {
                detailView.setText(item.getSummary());
            }
        }
        return itemView;
    }

    /** A holder adds the views that grow and shrink with its row while it opens or closes. */
    public void prepareAnimation(RowViewSet rowViews, RowAnimation animation, PortfolioRow row) {
    }

    @Override
    public void onPrepareRowViews(RowViewSet rowViews, RowAnimation animation, PortfolioRow row) {
        prepareAnimation(rowViews, animation, row);
    }

    @Override
    public View createRowView(PortfolioRow row, PartitionedPortfolioRowType type) {
        return bind(row, type);
    }
}
