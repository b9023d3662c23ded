package atws.shared.activity.liveorders;

import androidx.annotation.NonNull;

import alignment.ColumnAlignment;
import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;
import atws.app.R;
import atws.shared.ui.table.ColumnSpec;
import resources.ResourceStrings;

/**
 * The filled quantity of an order in the orders table (empty while nothing is filled).
 */
public class OrdersFillQtyColumn extends OrderColumnBase {

    public OrdersFillQtyColumn() {
        super("o.fq", ColumnSpec.DEFAULT_POSITION, 5, ResourceStrings.getString(R.string.FILLED));
        setAlignment(ColumnAlignment.RIGHT);
    }

    @Override
    public String getCellText(@NonNull OrderRow row) {
        Number filled = row.getOrderInfo().getFilledQuantity();
        if (filled == null || filled.doubleValue() == 0) {
            return "";
        }
        double value = filled.doubleValue();
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
