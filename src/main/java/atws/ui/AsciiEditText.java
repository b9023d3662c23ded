package atws.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that takes ASCII only (what the server's searches accept): any other character typed
 * or pasted is left out, and the listener hears of it.
 */
public class AsciiEditText extends AppCompatEditText {

    public interface InvalidCharacterListener {
        void onInvalidCharacterArrived(char charValue);
    }

    private InvalidCharacterListener m_listener;

    public AsciiEditText(Context context) {
        super(context);
        init();
    }

    public AsciiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsciiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{this::filterAscii});
    }

    public void setInvalidCharacterListener(InvalidCharacterListener listener) {
        m_listener = listener;
    }

    private CharSequence filterAscii(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c > 127) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
                if (m_listener != null) {
                    m_listener.onInvalidCharacterArrived(c);
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept; // null keeps the input as it is
    }
}
