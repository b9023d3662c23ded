package chartdata;

/**
 * How a chart draws its time series: price bars (open, high, low, close), candles or a line
 * through the closes. The code is what the chart settings keep (PersistentSettings.setChartType).
 */
public enum ChartType {
    BAR("B"), LINE("L"), CANDLE("C");

    /** The type a chart gets when nothing asks for another. */
    public static final ChartType DEFAULT = LINE;

    private final String m_code;

    ChartType(String code) {
        m_code = code;
    }

    public String getCode() {
        return m_code;
    }

    /** The type of a code, DEFAULT for an unknown one. */
    public static ChartType fromCode(String code) {
        for (ChartType t : values()) {
            if (t.m_code.equals(code)) {
                return t;
            }
        }
        return DEFAULT;
    }

    /** The type of a name ("BAR", "LINE"), or null for another name. */
    public static ChartType fromName(String name) {
        for (ChartType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
