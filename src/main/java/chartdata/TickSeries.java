package chartdata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The ticks of a time series in time order, with the factors that turn their whole-number prices and
 * volumes into values (price = tick price / price factor).
 */
public class TickSeries {
    private final List<ChartTick> m_ticks;
    private final long m_priceFactor;
    private final long m_volumeFactor;

    public TickSeries(List<ChartTick> ticks, long priceFactor, long volumeFactor) {
        m_ticks = Collections.unmodifiableList(new ArrayList<>(ticks));
        m_priceFactor = priceFactor;
        m_volumeFactor = volumeFactor;
    }

    public int size() {
        return m_ticks.size();
    }

    public boolean isEmpty() {
        return m_ticks.isEmpty();
    }

    public ChartTick getTick(int index) {
        return m_ticks.get(index);
    }

    public ChartTick getLastTick() {
        return m_ticks.isEmpty() ? null : m_ticks.get(m_ticks.size() - 1);
    }

    public List<ChartTick> getTicks() {
        return m_ticks;
    }

    public long getPriceFactor() {
        return m_priceFactor;
    }

    public long getVolumeFactor() {
        return m_volumeFactor;
    }

    /** The price of a whole-number tick price. */
    public double toPrice(long value) {
        return (double) value / m_priceFactor;
    }

    /** The time of the first tick (0 when there is none). */
    public StartTime getStartTime() {
        return new StartTime(m_ticks.isEmpty() ? 0 : m_ticks.get(0).getTime());
    }

    /** The lowest low and highest high of the ticks, or null when there are none. */
    public CellContext getRange() {
        CellContext range = null;
        for (ChartTick t : m_ticks) {
            if (range == null) {
                range = new CellContext(t.getLow(), t.getHigh());
            } else {
                range.extend(t.getLow(), t.getHigh());
            }
        }
        return range;
    }

    /** A time of the series, written as the protocol writes times: "yyyyMMdd-HH:mm:ss" in UTC. */
    public static class StartTime {
        private final long m_time;

        public StartTime(long time) {
            m_time = time;
        }

        public long getTime() {
            return m_time;
        }

        public String toFixDateString() {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format(new Date(m_time));
        }
    }
}
