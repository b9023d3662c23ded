package atws.shared.chart;

import android.view.View;

/**
 * The request state of a chart settings row: its progress view shows while the row's new value
 * is being applied.
 */
public class RequestStateViewHolder {
    private final View m_progressView;

    public RequestStateViewHolder(View progressView) {
        m_progressView = progressView;
    }

    public void setInProgress(boolean inProgress) {
        if (m_progressView != null) {
            m_progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        }
    }
}
