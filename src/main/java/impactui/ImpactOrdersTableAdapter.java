package impactui;

import app.ids.LayoutIds2;
import app.orders.table.OrdersModel;
import atws.activity.base.ActivityCallbacks;
import atws.shared.ui.table.TableLayout;

import liveorders.LiveOrdersAdapter;

/**
 * The Impact orders list: the live orders adapter on the list layout, with the column layout its
 * fragment gives (one order item a row); its rows follow the page's changes.
 */
public class ImpactOrdersTableAdapter extends LiveOrdersAdapter {

    public ImpactOrdersTableAdapter(ActivityCallbacks controller, OrdersModel page, TableLayout layout) {
        super(controller, page, LayoutIds2.orders_list, layout);
        initTable();
    }
}
