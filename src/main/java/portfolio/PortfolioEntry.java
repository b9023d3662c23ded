package portfolio;

import utils.NumberUtils;

/**
 * One position of PortfolioData: its value as the server sent it and as the screens show it (in the
 * default number format; empty when the value is not a number).
 */
public class PortfolioEntry {
    private final String m_value;
    private final String m_price;

    public PortfolioEntry(String value) {
        this(value, null);
    }

    /** A position and its average price (null when the server sends none for it). */
    public PortfolioEntry(String value, String price) {
        m_value = value;
        m_price = price;
    }

    public String getValue() {
        return m_value;
    }

    public String getPrice() {
        return m_price;
    }

    public String getFormattedValue() {
        Double number = NumberUtils.parseDoubleOrNull(m_value);
        return number == null ? "" : NumberUtils.format(number, NumberUtils.defaultFormat);
    }
}
