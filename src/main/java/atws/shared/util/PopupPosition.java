package atws.shared.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch areas of a container (rectangles in its coordinates) that act as taps on a target
 * view, less the areas excluded (an open popup over them).
 */
public class PopupPosition extends TouchDelegate {
    private final List<Rect> m_areas = new ArrayList<>();
    private final List<View> m_targets = new ArrayList<>();
    private final List<Rect> m_excluded = new ArrayList<>();
    private View m_current;

    public PopupPosition(View container) {
        super(new Rect(), container);
    }

    public void addTouchArea(View target, Rect area) {
        m_areas.add(new Rect(area));
        m_targets.add(target);
    }

    /** Touches in area don't reach the targets. */
    public void exclude(View target, Rect area) {
        m_excluded.add(new Rect(area));
    }

    public void clear() {
        m_areas.clear();
        m_targets.clear();
        m_excluded.clear();
        m_current = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_current = null;
            for (Rect r : m_excluded) {
                if (r.contains(x, y)) {
                    return false;
                }
            }
            for (int i = 0; i < m_areas.size(); i++) {
                if (m_areas.get(i).contains(x, y)) {
                    m_current = m_targets.get(i);
                    break;
                }
            }
        }
        View target = m_current;
        if (target == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            m_current = null;
        }
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(target.getWidth() / 2f, target.getHeight() / 2f);
        boolean handled = target.dispatchTouchEvent(copy);
        copy.recycle();
        return handled;
    }
}
