package atws.shared.chart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The chart data shown in this session, by chart key; a new session starts empty. */
public final class ChartCache {
    private static final Map<String, Object> CHARTS = new ConcurrentHashMap<>();

    private ChartCache() {
    }

    public static void clear() {
        CHARTS.clear();
    }
}
