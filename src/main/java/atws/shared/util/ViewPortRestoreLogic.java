package atws.shared.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the scroll position of a list (first visible row and its offset) or of any scrolling view
 * across a re-creation: save writes it to a bundle or intent, restore reads it back.
 */
public class ViewPortRestoreLogic {

    private static final String KEY = "atws.viewport.";

    private final View m_view;

    public ViewPortRestoreLogic(View view) {
        m_view = view;
    }

    private String key(String name) {
        return KEY + (m_view != null ? m_view.getId() : 0) + "." + name;
    }

    public void save(Bundle out) {
        if (m_view == null || out == null) {
            return;
        }
        if (m_view instanceof AbsListView) {
            AbsListView list = (AbsListView) m_view;
            View first = list.getChildAt(0);
            out.putInt(key("position"), list.getFirstVisiblePosition());
            out.putInt(key("offset"), first != null ? first.getTop() - list.getPaddingTop() : 0);
        } else {
            out.putInt(key("x"), m_view.getScrollX());
            out.putInt(key("y"), m_view.getScrollY());
        }
    }

    public void saveState(Bundle out) {
        save(out);
    }

    public void saveToIntent(Intent intent) {
        Bundle b = new Bundle();
        save(b);
        intent.putExtras(b);
    }

    public void restore(Bundle in) {
        if (m_view == null || in == null) {
            return;
        }
        if (m_view instanceof AbsListView) {
            if (in.containsKey(key("position"))) {
                AbsListView list = (AbsListView) m_view;
                int position = in.getInt(key("position"));
                int offset = in.getInt(key("offset"));
                list.post(() -> list.setSelectionFromTop(position, offset));
            }
        } else if (in.containsKey(key("y"))) {
            int x = in.getInt(key("x"));
            int y = in.getInt(key("y"));
            m_view.post(() -> m_view.scrollTo(x, y));
        }
    }

    public void restoreState(Bundle in) {
        restore(in);
    }
}
