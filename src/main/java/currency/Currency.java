package currency;

import java.util.Collection;

/**
 * A currency of the account as the converter offers it: its code and the account's cash balance in it.
 * Two currencies are the same when their codes are.
 */
public class Currency {
    private final String m_code;
    private final double m_amount;

    public Currency(String code, double amount) {
        m_code = code;
        m_amount = amount;
    }

    /** The one of the given currencies that has this code, or null (no code, or not among them). */
    public static Currency fromCode(String code, Collection<Currency> currencies) {
        if (code == null || currencies == null) {
            return null;
        }
        for (Currency currency : currencies) {
            if (code.equalsIgnoreCase(currency.getCode())) {
                return currency;
            }
        }
        return null;
    }

    public String getCode() {
        return m_code;
    }

    public double getAmount() {
        return m_amount;
    }

    /** A positive cash balance: there is something to convert from. */
    public boolean hasBalance() {
        return m_amount > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Currency && m_code != null && m_code.equals(((Currency) o).m_code);
    }

    @Override
    public int hashCode() {
        return m_code != null ? m_code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return m_code;
    }
}
