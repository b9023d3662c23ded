package privacy;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.component.PrivacyModeTextView;

/**
 * A value cell (the text view with the given id inside a row) that hides its value behind the
 * mask while privacy mode is on, as its display mode says.
 */
public class PrivacyCell {
    private final View m_container;
    private final TextView m_valueView;
    private final PrivacyDisplayMode m_mode;

    public PrivacyCell(View root, int valueViewId, PrivacyDisplayMode mode) {
        m_container = root;
        View view = root.findViewById(valueViewId);
        m_valueView = view instanceof TextView ? (TextView) view : null;
        m_mode = mode != null ? mode : PrivacyDisplayMode.NORMAL;
        if (m_valueView instanceof PrivacyModeTextView) {
            ((PrivacyModeTextView) m_valueView).setDisplayMode(m_mode);
        }
    }

    public TextView getValueView() {
        return m_valueView;
    }

    /** The row the cell's value sits in; a click on the cell is a click on it. */
    public View getContainer() {
        return m_container;
    }

    /** The cell takes clicks (and focus, to be reached without touch). */
    public void makeClickable() {
        m_container.setClickable(true);
        m_container.setFocusable(true);
    }

    /** The value's typeface style (Typeface.NORMAL, BOLD, ITALIC ...) in its own typeface. */
    public void setTypefaceStyle(int style) {
        if (m_valueView != null) {
            m_valueView.setTypeface(Typeface.create(m_valueView.getTypeface(), style), style);
        }
    }

    public PrivacyDisplayMode getDisplayMode() {
        return m_mode;
    }

    public void setText(CharSequence text) {
        if (m_valueView == null) {
            return;
        }
        if (m_valueView instanceof PrivacyModeTextView) {
            m_valueView.setText(text);
        } else {
            m_valueView.setText(m_mode.isHidden() ? PrivacyDisplayMode.MASK_TEXT : text);
        }
    }

    public void setValue(String value) {
        setText(value);
    }

    public void setTextColor(int textColor) {
        if (m_valueView != null) {
            m_valueView.setTextColor(textColor);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        if (m_valueView != null) {
            m_valueView.setBackgroundColor(backgroundColor);
        }
    }

    /** The value (maybe with spans) in its colour. */
    public void setStyledText(CharSequence text, int textColor) {
        setText(text);
        if (m_valueView != null) {
            m_valueView.setTextColor(textColor);
        }
    }

    public void setColors(int textColor, int backgroundColor) {
        if (m_valueView != null) {
            m_valueView.setTextColor(textColor);
            m_valueView.setBackgroundColor(backgroundColor);
        }
    }

    public void setVisibility(int visibility) {
        if (m_valueView != null) {
            m_valueView.setVisibility(visibility);
        }
    }
}
