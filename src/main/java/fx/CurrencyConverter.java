package fx;

import currency.CurrencyBalance;

/**
 * Reads a pair's rate in the direction of a conversion: how much of the other currency one unit of the
 * currency converted from brings (the label "1 EUR = 1.08490 USD").
 */
public final class CurrencyConverter {
    public static final CurrencyConverter INSTANCE = new CurrencyConverter();

    private CurrencyConverter() {
    }

    public double rateFor(CurrencyRate rate, CurrencyBalance from) {
        return rate.convert(1.0, from);
    }
}
