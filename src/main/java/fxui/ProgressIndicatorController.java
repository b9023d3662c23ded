package fxui;

import android.view.View;

import conversion.ConversionTracker;

/**
 * The converter's progress indicator: shown while a conversion is on its way, hidden otherwise. It keeps
 * the last status, so the Convert button can tell an error (it then acts as retry).
 */
public class ProgressIndicatorController {
    private final View m_view;
    private ConversionTracker.Status m_status = ConversionTracker.Status.IDLE;

    public ProgressIndicatorController(View view) {
        m_view = view;
        show(false);
    }

    public void setStatus(ConversionTracker.Status status) {
        m_status = status != null ? status : ConversionTracker.Status.IDLE;
        show(m_status.isRunning());
    }

    public ConversionTracker.Status getStatus() {
        return m_status;
    }

    public boolean hasError() {
        return m_status.isError();
    }

    public void clear() {
        setStatus(ConversionTracker.Status.IDLE);
    }

    private void show(boolean visible) {
        if (m_view != null) {
            m_view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
