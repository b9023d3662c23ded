package toppanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import control.Record;

/**
 * The loading state of a contract's preview panel: a progress indicator laid over the panel's
 * container, below its anchor (the header), while the contract's data is on its way. It goes when
 * dismissed, or at once when the record has its values already.
 */
public class PanelLoader {
    private final ViewGroup m_container;
    private final View m_anchor;
    private ProgressBar m_progress;

    public PanelLoader(ViewGroup container, View anchor) {
        m_container = container;
        m_anchor = anchor;
    }

    public void show(Record record) {
        if (m_progress != null || m_container == null || (record != null && record.isLoaded())) {
            return;
        }
        m_progress = new ProgressBar(m_container.getContext());
        m_progress.setIndeterminate(true);
        if (m_container instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
            lp.topMargin = m_anchor != null ? m_anchor.getBottom() : 0;
            m_container.addView(m_progress, lp);
        } else {
            m_container.addView(m_progress);
        }
    }

    public boolean isShowing() {
        return m_progress != null;
    }

    public void dismiss() {
        if (m_progress != null) {
            m_container.removeView(m_progress);
            m_progress = null;
        }
    }
}
