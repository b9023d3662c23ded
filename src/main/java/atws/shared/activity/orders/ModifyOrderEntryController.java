/*
 * A numeric order parameter bound to the quantity views, whose container, label, value and four
 * step-button ids are passed to OrderParamItemNumeric. It reports the QUANTITY field type, allows
 * unlimited width, and becomes editable only when the data holder allows modification and options
 * are not hidden.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;
import orders.Order;
import orders.OrderEntryMode;

/**
 * Order parameter item for numeric value.
 */
public class ModifyOrderEntryController extends OrderParamItemNumeric {


    public ModifyOrderEntryController(OrderEntryHost host, OrderEntryFieldBase2.ValueChangeListener parent, OrderEntryDataHolder orderDataHolder) {
        super(orderDataHolder, host, null, host.findViewById(ViewIds.quantity_container), ViewIds.quantity_label,
                ViewIds.quantity_value, parent, ViewIds.quantity_step_1, ViewIds.quantity_step_2, ViewIds.quantity_step_3, ViewIds.quantity_step_4
        );
    }

    @Override
    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMaxHeight() {
        return ViewIds.quantity_max_height;
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.QUANTITY;
    }


    @Override
    public void refresh() {
        OrderEntryDataHolder item = getDataHolder();
        setEditable(item.isModifyAllowed() && !item.isOptionsHidden());
    }

    @Override
    public void applyValue(Object order) {
        // The cast assumes an Order; any other object throws ClassCastException. The order's value
        // string is then handed to the field.
        final String value = ((Order)order).getValue();
        setValueFromObject(value);
    }


}
