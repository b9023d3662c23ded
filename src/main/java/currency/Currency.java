package currency;

import java.util.Collection;

/**
 * A currency of the account as the converter offers it: its code and the account's cash balance in
 * it (a CurrencyBalance under the converter's name). Two currencies are the same when their codes are.
 */
public class Currency extends CurrencyBalance {

    private final boolean m_converting;

    public Currency(String code, double amount) {
        this(code, amount, false, false);
    }

    /** The currency as the account's cash page gives it: the base currency is excluded (nothing to close it into). */
    public Currency(String code, double amount, boolean base, boolean converting) {
        super(code, amount, base);
        m_converting = converting;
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
        return getCurrency();
    }

    /** The decimals of the currency's amounts (2 for most, 0 for JPY); null for a code that is no ISO currency. */
    public Integer getDecimals() {
        try {
            int digits = java.util.Currency.getInstance(getCode()).getDefaultFractionDigits();
            return digits >= 0 ? digits : null;
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** A balance above zero: converting it buys another currency. */
    public boolean isBuying() {
        return getAmount() > 0;
    }

    /** The base currency can't be closed into itself. */
    public boolean isUnsupported() {
        return isExcluded();
    }

    public boolean isTradable() {
        return hasBalance();
    }

    /** A conversion order of the currency is working. */
    public boolean isConverting() {
        return m_converting;
    }

    @Override
    public String toString() {
        return getCode();
    }
}
