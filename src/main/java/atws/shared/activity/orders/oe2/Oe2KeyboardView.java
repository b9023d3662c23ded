package atws.shared.activity.orders.oe2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * The numeric keyboard of the order entry: digits, the decimal point and backspace, three keys a row.
 * A pressed key goes to the listener as its KeyboardCharacter, which applies itself to a text.
 */
public class Oe2KeyboardView extends GridLayout {

    /** A key's edit of a text. */
    public interface KeyAction {
        /** The text after the key: a character key appends its label, an edit key changes the whole text. */
        String apply(String text);
    }

    public interface OnCharacterClickedListener {
        void onCharacterClicked(KeyboardCharacter clickedCharacter);
    }

    /** The keys, in the order they are laid out. Backspace has no label: it removes the last character. */
    public enum KeyboardCharacter implements KeyAction {
        ONE("1"), TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"),
        DOT("."), ZERO("0"), BACKSPACE(null);

        private final String m_label;

        KeyboardCharacter(String label) {
            m_label = label;
        }

        public String label() {
            return m_label;
        }

        @Override
        public String apply(String text) {
            if (m_label != null) {
                return text + m_label;
            }
            return text.isEmpty() ? text : text.substring(0, text.length() - 1);
        }
    }

    private OnCharacterClickedListener m_onCharacterClickedListener;

    public Oe2KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (KeyboardCharacter key : KeyboardCharacter.values()) {
            Button button = new Button(context);
            button.setText(key.label() != null ? key.label() : "\u232B");
            button.setOnClickListener(v -> {
                if (m_onCharacterClickedListener != null) {
                    m_onCharacterClickedListener.onCharacterClicked(key);
                }
            });
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(button, params);
        }
    }

    public void setM_onCharacterClickedListener(OnCharacterClickedListener listener) {
        m_onCharacterClickedListener = listener;
    }
}
