package history;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The price history (time series) the charts of the session have loaded, by request key (contract,
 * period and bar size), so that a chart opened again shows it at once. A new login clears it.
 */
public class TimeSeriesManager {
    private static final TimeSeriesManager INSTANCE = new TimeSeriesManager();

    private final Map<String, Object> m_series = new ConcurrentHashMap<>();

    public static TimeSeriesManager instance() {
        return INSTANCE;
    }

    public static String key(String conidEx, String period, String barSize) {
        return conidEx + "|" + period + "|" + barSize;
    }

    public void put(String key, Object series) {
        m_series.put(key, series);
    }

    public void clear() {
        m_series.clear();
    }

    public void clearCache() {
        clear();
    }
}
