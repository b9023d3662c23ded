package atws.shared.ui.component;

/**
 * The prices a wheel offers: the price it centres on, the step between two prices, how many prices
 * it shows on each side, and the lowest price it may show.
 */
public class PriceRange {
    private double m_value;
    private double m_minimum;
    private final double m_increment;
    private final int m_count;

    public PriceRange(double value, double increment, int count, double minimum) {
        m_value = value;
        m_increment = increment;
        m_count = count;
        m_minimum = minimum;
    }

    public double getValue() {
        return m_value;
    }

    public void setValue(double value) {
        m_value = value;
    }

    public double getMinimum() {
        return m_minimum;
    }

    public double getIncrement() {
        return m_increment;
    }

    public int getCount() {
        return m_count;
    }

    public PriceRange copy() {
        return new PriceRange(m_value, m_increment, m_count, m_minimum);
    }

    public PriceRange withMinimum(double minimum) {
        m_minimum = minimum;
        return this;
    }
}
