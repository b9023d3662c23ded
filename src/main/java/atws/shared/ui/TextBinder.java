package atws.shared.ui;

import android.view.Gravity;
import android.widget.TextView;

/**
 * Keeps a text view (a table's title over a horizontally scrolled part) aligned to the side that
 * stays in sight: its start when the part is scrolled to its start, its end otherwise.
 */
public class TextBinder {
    private final TextView m_view;

    public TextBinder(TextView view) {
        m_view = view;
    }

    public void alignStart() {
        align(Gravity.START);
    }

    public void alignEnd() {
        align(Gravity.END);
    }

    private void align(int side) {
        if (m_view != null) {
            m_view.setGravity(side | Gravity.CENTER_VERTICAL);
        }
    }
}
