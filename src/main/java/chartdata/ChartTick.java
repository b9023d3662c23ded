package chartdata;

/**
 * One bar of a time series: its start time and its prices (open, high, low, close) as whole numbers
 * in units of the series' price factor (price 190.25 with factor 100 is 19025), and its volume in
 * units of the volume factor. A line chart's tick has its close only.
 */
public class ChartTick {
    public static final long NONE = Long.MIN_VALUE;

    private final long m_time;
    private final long m_open;
    private final long m_high;
    private final long m_low;
    private final long m_close;
    private final long m_volume;

    public ChartTick(long time, long open, long high, long low, long close, long volume) {
        m_time = time;
        m_open = open;
        m_high = high;
        m_low = low;
        m_close = close;
        m_volume = volume;
    }

    /** A tick of a line chart: its close only. */
    public ChartTick(long time, long close) {
        this(time, NONE, NONE, NONE, close, NONE);
    }

    public long getTime() {
        return m_time;
    }

    public long getOpen() {
        return m_open;
    }

    public long getHigh() {
        return m_high != NONE ? m_high : m_close;
    }

    public long getLow() {
        return m_low != NONE ? m_low : m_close;
    }

    public long getClose() {
        return m_close;
    }

    public long getVolume() {
        return m_volume;
    }

    /** True when the tick has the open, high and low of a bar, not only a close. */
    public boolean hasBarData() {
        return m_open != NONE && m_high != NONE && m_low != NONE;
    }

    /** A bar that closes at or above its open (a line tick counts as up). */
    public boolean isUp() {
        return !hasBarData() || m_close >= m_open;
    }

    @Override
    public String toString() {
        return "ChartTick[t=" + m_time + " o=" + m_open + " h=" + m_high + " l=" + m_low + " c=" + m_close + " v=" + m_volume + "]";
    }
}
