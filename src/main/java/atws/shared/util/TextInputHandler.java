package atws.shared.util;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Takes the text typed in a text input dialog.
 */
public interface TextInputHandler {
    /** Returns whether the text was accepted (the keyboard then closes). */
    boolean handleInput(String text);

    /** A text input dialog and its field. */
    final class InputDialog {
        private final AlertDialog m_dialog;
        private final EditText m_editText;

        public InputDialog(AlertDialog dialog, EditText editText) {
            m_dialog = dialog;
            m_editText = editText;
        }

        public AlertDialog getDialog() {
            return m_dialog;
        }

        public EditText getEditText() {
            return m_editText;
        }
    }
}
