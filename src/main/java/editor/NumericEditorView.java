package editor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * A numeric field's keypad editor, shown in the ticket's editor container: it starts from the
 * field's text, and Done gives the typed text to the field (NumericEntryField.setText) and closes it.
 */
public class NumericEditorView implements EditorView {
    private final ViewGroup m_parent;
    private final EditText m_view;

    public NumericEditorView(Activity activity, Intent intent, EditorHost.EditorListener listener, ViewGroup parent,
                             NumericEntryField field, View scrollView) {
        m_parent = parent;
        m_view = new EditText(activity);
        field.updateInputType(m_view);
        m_view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_view.setText(field.formatText(field.getValue()));
        m_view.setOnEditorActionListener((v, actionId, event) -> {
            field.setText(m_view.getText().toString());
            parent.removeView(m_view);
            if (listener != null) {
                listener.onEditorDismissed(this);
            }
            return true;
        });
        parent.addView(m_view);
        m_view.requestFocus();
    }

    @Override
    public View getView() {
        return m_view;
    }
}
