package chartdata;

/**
 * Maps the whole-number prices of a value range to the rows of a drawing area: the highest value
 * at the top, the lowest at the bottom. An empty range (one value) sits in the middle.
 */
public class PriceScale {
    private final CellContext m_range;
    private final int m_top;
    private final int m_height;

    public PriceScale(CellContext range, int top, int height) {
        m_range = range;
        m_top = top;
        m_height = height;
    }

    public int toY(long value) {
        long span = m_range.getMax() - m_range.getMin();
        if (span == 0) {
            return m_top + m_height / 2;
        }
        return m_top + (int) Math.round((double) (m_range.getMax() - value) * m_height / span);
    }

    /** The value at a row: the inverse of toY. */
    public long toValue(int y) {
        long span = m_range.getMax() - m_range.getMin();
        if (m_height == 0) {
            return m_range.getMax();
        }
        return m_range.getMax() - Math.round((double) (y - m_top) * span / m_height);
    }

    public CellContext getRange() {
        return m_range;
    }

    public int getTop() {
        return m_top;
    }

    public int getHeight() {
        return m_height;
    }
}
