package app.orders.table;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.LayoutType;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;

/**
 * The bottom line of an order row in the configurable-columns style: the order's summary (type, filled and total
 * quantity, limit price).
 */
public class ConfigurableOrdersColumn extends OrderColumnBase {

    public ConfigurableOrdersColumn(LayoutType.LAYOUT_STYLE style) {
        super("o.cfg", 100, Gravity.START, ResourceStrings.getString(R.string.ORDERS));
    }

    @Override
    public String getCellText(OrderRow row) {
        return row.getOrderInfo() != null ? BaseUIUtil.getOrderSummary(null, row.getOrderInfo()) : "";
    }
}
