package atws.shared.chart;

import control.LastPriceInfo;
import control.PriceRule;

/**
 * Reads and writes prices by a contract's price rule, and gives the rule's tick: the step between
 * two prices the chart's lines can take (1 / 10^decimals, or the fraction of a fractional rule).
 */
public class PriceHelper implements ChartPriceFormatter {
    private final PriceRule m_rule;

    public PriceHelper(PriceRule rule) {
        m_rule = rule != null ? rule : PriceRule.createDefault();
    }

    /** The price of a text, or null when it is none. */
    public Double parse(String text) {
        LastPriceInfo p = m_rule.parsePriceChecked(text, true);
        return p != null ? p.getPrice() : null;
    }

    @Override
    public String format(double price) {
        return m_rule.createPrice(price).getFormatted();
    }

    /** The price step near a price. */
    public double tickSize(double price) {
        if (m_rule.getDenominator() > 0) {
            return 1.0 / m_rule.getDenominator();
        }
        return Math.pow(10, -m_rule.getDecimals());
    }

    /** The price on the tick nearest to price. */
    public double round(double price) {
        double tick = tickSize(price);
        return Math.round(price / tick) * tick;
    }
}
