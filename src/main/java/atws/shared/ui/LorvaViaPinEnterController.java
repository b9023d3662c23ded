package atws.shared.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * Sets up the PIN fields of a screen: each field gets the keyboard of its PIN type (digits or
 * letters), masked; the types are kept across a recreation.
 */
public class LorvaViaPinEnterController {

    public enum PinType {
        NUMERIC(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD),
        ALPHABETIC(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        private final int m_inputType;

        PinType(int inputType) {
            m_inputType = inputType;
        }

        public int inputType() {
            return m_inputType;
        }
    }

    /**
     * A field (a TextInputLayout or EditText id), its PIN type, and whether that type is the
     * user's PIN-type setting (rather than fixed by the screen).
     */
    public static class PinFieldSpec {
        public final int m_id;
        public PinType m_type;
        public final boolean m_userPinType;

        public PinFieldSpec(int id, PinType type, boolean userPinType) {
            m_id = id;
            m_type = type;
            m_userPinType = userPinType;
        }
    }

    private static final String STATE_KEY = "LorvaViaPinEnterController.types.";

    private final View m_root;
    private final List<PinFieldSpec> m_fields;

    public LorvaViaPinEnterController(View root, List<PinFieldSpec> fields) {
        m_root = root;
        m_fields = fields;
        for (PinFieldSpec field : fields) {
            apply(field);
        }
    }

    private void apply(PinFieldSpec field) {
        View view = m_root.findViewById(field.m_id);
        EditText editText = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : view instanceof EditText ? (EditText) view : null;
        if (editText != null) {
            editText.setInputType(field.m_type.inputType());
        }
    }

    public void saveState(Bundle outState) {
        for (PinFieldSpec field : m_fields) {
            outState.putInt(STATE_KEY + field.m_id, field.m_type.ordinal());
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (PinFieldSpec field : m_fields) {
            int ordinal = savedInstanceState.getInt(STATE_KEY + field.m_id, -1);
            if (ordinal >= 0) {
                field.m_type = PinType.values()[ordinal];
                apply(field);
            }
        }
    }
}
