package control;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A price and how it is shown: as a decimal with a number of decimals, or, with a denominator, as a
 * whole part and ticks ("101'08" for 101 8/32). digitsInLastPosition adds digits for fractions of a
 * tick (tenths of 1/denominator). PriceRule makes these from the contract's price rule.
 */
public class LastPriceInfo {
    private final double m_price;
    private final int m_denominator;
    private int m_decimals = 2;
    private int m_digitsInLastPosition;

    public LastPriceInfo(double price) {
        this(price, 0);
    }

    public LastPriceInfo(double price, int denominator) {
        m_price = price;
        m_denominator = denominator;
    }

    /** Null, NaN or one of PriceRule's sentinels. */
    public static boolean isInvalid(Double price) {
        return price == null || price.isNaN() || price.isInfinite() || PriceRule.isMinSentinel(price) || PriceRule.isMaxSentinel(price);
    }

    /** The price a side starts from: the ask for a buy, the bid for a sell, else the midpoint. */
    public static Double priceForSide(char side, Double bid, Double ask) {
        OrderSide s = OrderSide.fromCode(side);
        if (s.isBuy()) {
            return ask;
        }
        if (s.isSell()) {
            return bid;
        }
        return bid != null && ask != null ? (bid + ask) / 2 : bid != null ? bid : ask;
    }

    public void setDecimals(int decimals) {
        m_decimals = decimals;
    }

    /** How many decimals the price is shown with. */
    public int getPrecision() {
        return m_decimals;
    }

    public void setDigitsInLastPosition(int digits) {
        m_digitsInLastPosition = digits;
    }

    public double getPrice() {
        return m_price;
    }

    public double price() {
        return m_price;
    }

    public double getValue() {
        return m_price;
    }

    public double value() {
        return m_price;
    }

    public double doubleValue() {
        return m_price;
    }

    public double getBasePrice() {
        return m_price;
    }

    public String getSign() {
        return m_price < 0 ? "-" : "";
    }

    /** Digits after the whole part: decimals, or tick digits for a fraction price. */
    public int getFractionDigits() {
        if (m_denominator > 0) {
            return Integer.toString(m_denominator - 1).length() + m_digitsInLastPosition;
        }
        return m_decimals;
    }

    public String getWholePart() {
        if (m_denominator > 0) {
            return Long.toString(tickParts()[0]);
        }
        String s = abs().toPlainString();
        int dot = s.indexOf('.');
        return dot < 0 ? s : s.substring(0, dot);
    }

    /** ".25" for decimals, "'08" for ticks; empty with no fraction digits. */
    public String getFractionPart() {
        if (m_denominator > 0) {
            long scaled = tickParts()[1];
            String text = Long.toString(scaled);
            int width = getFractionDigits();
            StringBuilder sb = new StringBuilder("'");
            for (int i = text.length(); i < width; i++) {
                sb.append('0');
            }
            return sb.append(text).toString();
        }
        if (m_decimals <= 0) {
            return "";
        }
        String s = abs().toPlainString();
        int dot = s.indexOf('.');
        return dot < 0 ? "" : s.substring(dot);
    }

    private BigDecimal abs() {
        return BigDecimal.valueOf(Math.abs(m_price)).setScale(Math.max(m_decimals, 0), RoundingMode.HALF_UP);
    }

    /** Whole part and scaled ticks of the absolute price, with a full tick count carried into the whole part. */
    private long[] tickParts() {
        double abs = Math.abs(m_price);
        long whole = (long) Math.floor(abs);
        long scale = (long) Math.pow(10, m_digitsInLastPosition);
        long full = m_denominator * scale;
        long scaled = Math.round((abs - whole) * m_denominator * scale);
        if (scaled >= full) {
            whole++;
            scaled -= full;
        }
        return new long[] {whole, scaled};
    }

    public String getFormatted() {
        return toString();
    }

    @Override
    public String toString() {
        return getSign() + getWholePart() + getFractionPart();
    }
}
