package impactui;

import app.ids.LayoutIds2;
import app.orders.table.OrdersModel;
import app.orders.table.OrdersTableAdapter;
import atws.activity.base.ActivityCallbacks;
import atws.shared.ui.table.TableLayout;

/**
 * The Impact orders list: the live orders adapter on the list layout, with the column layout its
 * fragment gives (one order item a row).
 */
public class ImpactOrdersTableAdapter extends OrdersTableAdapter {

    public ImpactOrdersTableAdapter(ActivityCallbacks controller, OrdersModel page, TableLayout layout) {
        super(controller, page, LayoutIds2.orders_list, layout);
    }
}
