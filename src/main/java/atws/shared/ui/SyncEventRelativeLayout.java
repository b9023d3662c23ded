package atws.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import chain.ChainListener;

/**
 * The view of one page of the option chain: the three lists (calls, strikes, puts) and their
 * headers. It holds the page's table (attach), which fills its lists once the view has been laid
 * out: each layout pass tells the table (ChainListener.onLayoutReady).
 */
public class SyncEventRelativeLayout extends RelativeLayout {
    private ChainListener m_adapter;

    public SyncEventRelativeLayout(Context context) {
        super(context);
    }

    public SyncEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(ChainListener adapter) {
        m_adapter = adapter;
        requestLayout();
    }

    public ChainListener getAdapter() {
        return m_adapter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ChainListener adapter = m_adapter;
        if (adapter != null) {
            adapter.onLayoutReady();
        }
    }
}
