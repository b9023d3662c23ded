package atws.shared.ui;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * A count on a tab or button: the text view shows while there is a count and goes away without.
 * It keeps itself in the view's tag, so a rebound view finds it again.
 */
public class TextBadge {

    private final TextView m_view;

    public TextBadge(TextView view) {
        m_view = view;
        view.setTag(this);
    }

    public void setText(String text) {
        boolean show = !TextUtils.isEmpty(text) && !"0".equals(text);
        m_view.setText(show ? text : null);
        m_view.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
    }

    public void update(String text) {
        setText(text);
    }

    public void setCount(int count) {
        setText(count > 99 ? "99+" : Integer.toString(count));
    }

    public TextView getView() {
        return m_view;
    }
}
