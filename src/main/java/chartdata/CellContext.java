package chartdata;

/**
 * The value range a chart shows (whole-number prices of its series): the lowest and highest value,
 * widened by extend so that everything painted fits.
 */
public class CellContext {
    private long m_min;
    private long m_max;

    public CellContext(long min, long max) {
        m_min = Math.min(min, max);
        m_max = Math.max(min, max);
    }

    public void extend(long min, long max) {
        m_min = Math.min(m_min, min);
        m_max = Math.max(m_max, max);
    }

    public long getMin() {
        return m_min;
    }

    public long getMax() {
        return m_max;
    }

    public boolean contains(long value) {
        return value >= m_min && value <= m_max;
    }
}
