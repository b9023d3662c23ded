package fx;

import currency.CurrencyBalance;

/**
 * The price of a currency pair BASE.QUOTE as the server quotes it: one BASE costs ask QUOTE to buy and
 * brings bid QUOTE when sold. An amount of either currency converts into the other at the side a
 * conversion would trade: BASE is sold at the bid, QUOTE buys BASE at the ask.
 */
public class CurrencyRate {
    private final String m_base;
    private final String m_quote;
    private final double m_bid;
    private final double m_ask;
    private final String m_conidEx;

    public CurrencyRate(String base, String quote, double bid, double ask, String conidEx) {
        m_base = base;
        m_quote = quote;
        m_bid = bid;
        m_ask = ask;
        m_conidEx = conidEx;
    }

    /** The pair's contract (the chart shows its prices). */
    public String getConidEx() {
        return m_conidEx;
    }

    public String getBase() {
        return m_base;
    }

    public String getQuote() {
        return m_quote;
    }

    public double getBid() {
        return m_bid;
    }

    public double getAsk() {
        return m_ask;
    }

    /** The pair's middle price: what the chart shows. */
    public double getMid() {
        return (m_bid + m_ask) / 2;
    }

    /** The amount of source's currency in the pair's other currency; null without an amount. */
    public Double convert(Double amount, CurrencyBalance source) {
        if (amount == null) {
            return null;
        }
        return m_base.equals(source.getCurrency()) ? amount * m_bid : amount / m_ask;
    }

    @Override
    public String toString() {
        return m_base + "." + m_quote + " " + m_bid + "/" + m_ask;
    }
}
