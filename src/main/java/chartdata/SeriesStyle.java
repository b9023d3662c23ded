package chartdata;

/**
 * The colours a series is painted in: its line, its up and down bars and its marker (the line at
 * the latest value).
 */
public class SeriesStyle {
    private final int m_lineColor;
    private final int m_upColor;
    private final int m_downColor;
    private final int m_markerColor;

    public SeriesStyle(int lineColor, int upColor, int downColor, int markerColor) {
        m_lineColor = lineColor;
        m_upColor = upColor;
        m_downColor = downColor;
        m_markerColor = markerColor;
    }

    public int getLineColor() {
        return m_lineColor;
    }

    public int getUpColor() {
        return m_upColor;
    }

    public int getDownColor() {
        return m_downColor;
    }

    public int getMarkerColor() {
        return m_markerColor;
    }
}
