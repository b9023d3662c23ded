package portfolio;

import utils.NumberUtils;

/**
 * One position of PortfolioData: its value as the server sent it and as the screens show it (in the
 * default number format; empty when the value is not a number).
 */
public class PortfolioEntry {
    private final String m_value;

    public PortfolioEntry(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }

    public String getFormattedValue() {
        Double number = NumberUtils.parseDoubleOrNull(m_value);
        return number == null ? "" : NumberUtils.format(number, NumberUtils.defaultFormat);
    }
}
