package currency;

/**
 * A currency's cash balance in the account: the close-currencies list shows it, the user picks the ones
 * to close (convert into the base currency). The base currency's own balance is excluded: it can't be
 * closed into itself.
 */
public class CurrencyBalance {
    private final String m_currency;
    private final double m_amount;
    private final boolean m_excluded;

    public CurrencyBalance(String currency, double amount, boolean excluded) {
        m_currency = currency;
        m_amount = amount;
        m_excluded = excluded;
    }

    public String getCurrency() {
        return m_currency;
    }

    public double getAmount() {
        return m_amount;
    }

    /** A long or short balance; nothing to close when it is zero. */
    public boolean hasBalance() {
        return m_amount != 0 && !Double.isNaN(m_amount);
    }

    public boolean isExcluded() {
        return m_excluded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CurrencyBalance && m_currency != null && m_currency.equals(((CurrencyBalance) o).m_currency);
    }

    @Override
    public int hashCode() {
        return m_currency != null ? m_currency.hashCode() : 0;
    }

    @Override
    public String toString() {
        return m_amount + " " + m_currency;
    }
}
