package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its vertical scroll position (a screen moves its floating button or
 * header with it).
 */
public class NestedScrollingWebView extends WebView {
    public interface OnVerticalScrollChangeListener {
        void onVerticalScrollChanged(int scrollY);
    }

    private OnVerticalScrollChangeListener m_listener;

    public NestedScrollingWebView(Context context) {
        super(context);
    }

    public NestedScrollingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVerticalScrollChangeListener(OnVerticalScrollChangeListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_listener != null && t != oldt) {
            m_listener.onVerticalScrollChanged(t);
        }
    }
}
