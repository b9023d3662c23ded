package scanners;

/** One filter of a scanner: the filter's name and the value it is set to. */
public class ScannerFilter {
    private final String m_name;
    private final String m_value;

    public ScannerFilter(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_name + "=" + m_value;
    }
}
