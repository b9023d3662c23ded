/*
 * Spinner editor whose text field is right-aligned with no padding, whose selection is returned as
 * a Double, and which passes typed text to an optional ColumnSpec listener set through
 * setListener.
 */
package atws.activity.orders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import atws.shared.ui.editor.SpinnerItem;
import atws.shared.ui.editor.TwsSpinnerEditor;
import atws.shared.util.ColumnSpec;

public class LorreVikPriceEditor extends TwsSpinnerEditor<SpinnerItem> {

    public ColumnSpec<CharSequence> listener;

    public LorreVikPriceEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearFocus() {
        // The inner text field loses focus before the editor itself.
        editText.clearFocus();
        super.clearFocus();
    }

    @Override
    public Double getSelection() {
        // The cast requires the base selection to be a Double or null.
        return (Double) super.getSelection();
    }

    @Override
    public void initEditor(Context a_ctx, AttributeSet a_attrs, int a_dialogId, View a_view, ListView a_listView) {
        super.initEditor(a_ctx, a_attrs, a_dialogId, a_view, a_listView);

        // Set after the base setup so these values replace whatever initEditor applied to the text
        // field.
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        editText.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onTextEntered(CharSequence a_charS) {
        // Typed text is dropped while no listener is set.
        if (listener != null) {
            listener.onTextChanged(a_charS);
        }
    }

    public void setListener(ColumnSpec<CharSequence> listener) {
        this.listener = listener;
    }
}
