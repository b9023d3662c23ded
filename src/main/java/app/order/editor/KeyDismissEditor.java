/*
 * Abstract editor that puts a key listener on its EditText control, so that releasing Enter
 * submits the data holder. It is focusable only when the order rules need decimal input.
 */
package app.order.editor;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import atws.shared.activity.orders.QuantityParamItem;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;

/**
 * Basic text field editor whose Enter key is passed on to the data holder.
 */
public abstract class KeyDismissEditor extends OrderEditorView {
    public KeyDismissEditor(Oe2EditorType type, OrderDataHolder holder, OrderEntryViewBuilder builder) {
        super(type, holder, builder);
    }

    /**
     * Enter key handler.
     */
    public final boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP reacts, so a single Enter press submits once; true consumes the event,
        // and other keys return false so they are handled normally.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            final OrderDataHolder orderDataHolder = getDataHolder();
            orderDataHolder.submit();
            return true;
        }
        return false;
    }

    @Override
    public boolean isFocusable() {
        return QuantityParamItem.needsDecimalInput(getDataHolder().getOrderRules());
    }

    @Override
    public void requestFocusOnEditor() {
        getControlView().requestFocus();
    }

    // === View lifecycle ===

    @Override
    public void attachListeners() {
        super.attachListeners();

        // The listener is added after the base listeners, and is skipped when there is no control
        // view.
        final EditText control = (EditText) getControlView();
        if (control != null) {
            control.setOnKeyListener((v, keyCode, keyEvent) -> onKey(v, keyCode, keyEvent));
        }
    }
}
