package rows;

import android.view.View;
import android.widget.TextView;

/**
 * One cell of a position block: the text view of the given id inside the block's view. Until a value
 * is bound the cell shows its default text (none when null); a cell that needs no default overrides
 * applyDefaults.
 */
public class RowViewHolder {
    private final TextView m_textView;
    private final String m_defaultText;

    public RowViewHolder(View containerView, int viewId, String defaultText) {
        View view = containerView != null ? containerView.findViewById(viewId) : null;
        m_textView = view instanceof TextView ? (TextView) view : null;
        m_defaultText = defaultText;
        applyDefaults(viewId);
    }

    /** Shows the default text in the cell of this id. */
    public void applyDefaults(int id) {
        if (m_textView != null && m_defaultText != null) {
            m_textView.setText(m_defaultText);
        }
    }

    public TextView textView() {
        return m_textView;
    }

    public void setText(CharSequence text) {
        if (m_textView != null) {
            m_textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (m_textView != null) {
            m_textView.setTextColor(color);
        }
    }

    public void setVisible(boolean visible) {
        if (m_textView != null) {
            m_textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
