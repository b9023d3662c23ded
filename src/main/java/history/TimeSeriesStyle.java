package history;

import chartdata.ScreenerCriteriaViewModel;
import chartdata.SeriesStyle;

/** A time series with the colours it is drawn in. */
public class TimeSeriesStyle {
    private final ScreenerCriteriaViewModel m_model;
    private final SeriesStyle m_colors;

    public TimeSeriesStyle(ScreenerCriteriaViewModel model, SeriesStyle colors) {
        m_model = model;
        m_colors = colors;
    }

    public ScreenerCriteriaViewModel getModel() {
        return m_model;
    }

    public SeriesStyle getColors() {
        return m_colors;
    }
}
