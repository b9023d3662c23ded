/*
 * Limit price editor whose focus request goes straight to its control view.
 */
package app.order.editor;

import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;

public class LimitPriceEditor extends OrderEditorView {
    public LimitPriceEditor(Oe2EditorType type, OrderDataHolder holder, OrderEntryViewBuilder builder) {
        super(type, holder, builder);
    }

    @Override
    public void requestFocusOnEditor() {
        getControlView().requestFocus();
    }
}
