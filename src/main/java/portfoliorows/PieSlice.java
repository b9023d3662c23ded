package portfoliorows;

/**
 * One slice of a partition pie (an allocation model): its name, its share of the whole, its
 * colour and the text its row shows for the share.
 */
public class PieSlice {
    private final String m_name;
    private final double m_value;
    private final int m_color;
    private final String m_valueText;

    public PieSlice(String name, double value, int color, String valueText) {
        m_name = name;
        m_value = value;
        m_color = color;
        m_valueText = valueText;
    }

    public String getName() {
        return m_name;
    }

    /** The slice's size; the pie shows each slice as its part of the sum of all. */
    public double getValue() {
        return m_value;
    }

    public int getColor() {
        return m_color;
    }

    public String getValueText() {
        return m_valueText;
    }
}
