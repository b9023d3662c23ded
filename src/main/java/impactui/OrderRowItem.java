package impactui;

import app.orders.table.OrderRow;
import app.orders.table.OrdersModel;
import atws.shared.ui.table.TableColumn;
import rows.TableRow;

/**
 * The Impact orders list's one column: each row shows its order as one item, titled by the order's
 * display title; the model is the orders page whose rows it shows.
 */
public class OrderRowItem extends TableColumn {

    public OrderRowItem(OrdersModel model) {
        super("o.item", 100);
    }

    @Override
    public Object getValue(TableRow row) {
        // Rows that are not orders (the footer) show the column's base value.
        if (row instanceof OrderRow) {
            return ((OrderRow) row).getTitle();
        }
        return super.getValue(row);
    }
}
