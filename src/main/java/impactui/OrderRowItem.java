package impactui;

import android.view.View;

import app.orders.table.OrderRow;
import app.orders.table.OrdersModel;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TableColumn;
import atws.shared.util.BaseUIUtil;
import rows.TableRow;

/**
 * The Impact orders list's one column: each row shows its order as one item, its type, size and
 * limit price (the row's title is its colour bar column's); the model is the orders page whose rows it shows.
 */
public class OrderRowItem extends TableColumn {

    public OrderRowItem(OrdersModel model) {
        super("o.item", 100);
    }

    /** The cell shows the column's value of its row (not a market data record's). */
    @Override
    public ColumnViewHolder createHolder(View view) {
        return new TableColumnHolder(view);
    }

    @Override
    public Object getValue(TableRow row) {
        // Rows that are not orders (the footer) show the column's base value.
        if (row instanceof OrderRow && ((OrderRow) row).getOrder() != null) {
            return BaseUIUtil.getOrderSummary(null, ((OrderRow) row).getOrder());
        }
        return super.getValue(row);
    }
}
