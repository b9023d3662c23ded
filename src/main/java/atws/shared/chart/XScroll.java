package atws.shared.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.core.widget.NestedScrollView;

/**
 * A vertical scroll view that its screen can hold still: each reason (a bit) blocks it until that
 * reason is cleared; while any reason holds it neither scrolls by touch nor moves by scrollTo (a
 * chart being dragged keeps the page still).
 */
public class XScroll extends NestedScrollView {

    private long m_blockReasons;

    public XScroll(Context context) {
        super(context);
    }

    public XScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void block(long reason) {
        m_blockReasons |= reason;
    }

    public void unblock(long reason) {
        m_blockReasons &= ~reason;
    }

    /** The reason blocks the view now. */
    public boolean isBlocked(long reason) {
        return (m_blockReasons & reason) != 0;
    }

    public boolean isBlocked() {
        return m_blockReasons != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isBlocked() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isBlocked() && super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!isBlocked()) {
            super.scrollTo(x, y);
        }
    }
}
