/*
 * A numeric order field that is also enabled for price-cap change rule types and never reports
 * pending changes; every other rule type is checked by the base field.
 */
package atws.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;

import orders.OrderRulesType;

public abstract class PriceCapOrderEntry extends OrderParamItemNumeric {

    public PriceCapOrderEntry(OrderEntryDataHolder orderDataHolder, OrderEntryHost uiHost, ArrayList watchers, View colorView, int editFieldResId, int leftLabelResId, OrderEntryFieldBase.ValueChangeListener listener, int negativeBtnId, int negativeBtnIcon, int negativeBtnDisabledIcon, int negativeBtnDisabledBg, int negativeBtnPaintColor, int negativeBtnDisabledPaintColor) {
        super(orderDataHolder, uiHost, watchers, colorView, editFieldResId, leftLabelResId, listener, negativeBtnId, negativeBtnIcon, negativeBtnDisabledIcon, negativeBtnDisabledBg, negativeBtnPaintColor, negativeBtnDisabledPaintColor);
    }

    @Override
    public boolean
    isTypeEnabled(OrderRulesType type) {
        // Price-cap change types are enabled here, whatever the base class would decide.
        if (OrderRulesType.priceCapChange(type)) {
            return true;
        }
        return super.isTypeEnabled(type);
    }

    @Override
    public boolean
    hasPendingChanges() {
        return false;
    }
}
