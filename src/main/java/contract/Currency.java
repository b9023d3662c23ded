package contract;

/**
 * The currencies that an amount may be given in (the debit card pre-authorization's choice); the
 * name is the ISO code.
 */
public enum Currency {
    USD, EUR, AUD, CAD, CHF, CNH, CZK, DKK, GBP, ILS, INR, JPY, HKD, HUF, MXN, NOK, NZD, RUB, SEK, SGD;

    /** The pseudo-currency of the cash table's total row (the cash of all currencies in the base one). */
    public static final String TOTAL_VALUE = "TOTAL";

    public static boolean isTotalValue(String currency) {
        return TOTAL_VALUE.equalsIgnoreCase(currency);
    }
}
