package regions;

/**
 * The name of a region as a login token or the settings carry it: a country code of the partner's
 * build (e.g. "AU") or the partner itself ("hsbc"). It may be absent (null or empty).
 */
public final class RegionName {
    private final String m_value;

    public RegionName(String value) {
        m_value = value;
    }

    public String value() {
        return m_value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
