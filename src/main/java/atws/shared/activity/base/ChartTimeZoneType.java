package atws.shared.activity.base;

/**
 * In which time zone the charts show times: the device's (LOCAL) or the exchange's of the contract
 * (EXCHANGE). The user's storage keeps the id; the web chart takes the parameter value.
 */
public enum ChartTimeZoneType {
    LOCAL("local", "local"), EXCHANGE("exchange", "exchange");

    private final String m_id;
    private final String m_webAppUrlParamValueName;

    ChartTimeZoneType(String id, String webAppUrlParamValueName) {
        m_id = id;
        m_webAppUrlParamValueName = webAppUrlParamValueName;
    }

    public String getId() {
        return m_id;
    }

    public String getWebAppUrlParamValueName() {
        return m_webAppUrlParamValueName;
    }

    /** The type of an id; LOCAL for none or an unknown one. */
    public static ChartTimeZoneType getById(String id) {
        for (ChartTimeZoneType t : values()) {
            if (t.m_id.equals(id)) {
                return t;
            }
        }
        return LOCAL;
    }

    /** The type of a web chart's parameter value, or null for an unknown one. */
    public static ChartTimeZoneType getByWebAppUrlParamValueName(String name) {
        for (ChartTimeZoneType t : values()) {
            if (t.m_webAppUrlParamValueName.equals(name)) {
                return t;
            }
        }
        return null;
    }
}
