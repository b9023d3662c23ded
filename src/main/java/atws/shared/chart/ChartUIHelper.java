package atws.shared.chart;

import atws.shared.activity.base.ChartCallbacks;

import utils.Logger;

/**
 * The chart's on-screen state that a screen drives: paused while the screen is away (no time series
 * updates then; they come again on resume) and the zoom, back to the whole series on resume.
 */
public class ChartUIHelper {
    /** Zoom 1: the whole series fits the chart. */
    public static final float NO_ZOOM = 1f;

    private final ChartCallbacks m_callbacks;
    private boolean m_paused;
    private float m_zoom = NO_ZOOM;

    public ChartUIHelper(ChartCallbacks callbacks) {
        m_callbacks = callbacks;
    }

    /** The chart's steps are logged (debug logging is on). */
    public static boolean isLoggingEnabled() {
        return Logger.isDebugEnabled();
    }

    public void resetZoom() {
        m_zoom = NO_ZOOM;
    }

    public float getZoom() {
        return m_zoom;
    }

    /** Pausing stops the series' updates; resuming asks for the series again (an active chart only). */
    public void setPaused(boolean paused) {
        if (paused == m_paused) {
            return;
        }
        m_paused = paused;
        if (paused) {
            m_callbacks.unsubscribeTimeSeries();
        } else if (m_callbacks.isActive()) {
            m_callbacks.reloadChart();
        }
    }

    public boolean isPaused() {
        return m_paused;
    }
}
