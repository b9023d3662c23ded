package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener, at each horizontal scroll, whether it is
 * scrolled to its end (its last column in sight).
 */
public class HScroll extends HorizontalScrollView {

    public interface HScrollListener {
        void onHScroll(boolean atEnd);
    }

    private HScrollListener m_listener;

    public HScroll(Context context) {
        super(context);
    }

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHScrollListener(HScrollListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        HScrollListener listener = m_listener;
        if (listener != null && left != oldLeft) {
            listener.onHScroll(!canScrollHorizontally(1));
        }
    }
}
