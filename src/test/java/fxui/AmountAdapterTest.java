package fxui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The converter's amount editor rounds an amount to its currency's decimals half up, as the
 * conversion's confirmation shows it (913.575 EUR: 913.58).
 */
public class AmountAdapterTest {

    @Test
    public void anAmountIsRoundedHalfUpToItsCurrencysDecimalsAsTheConfirmationShowsIt() {
        AmountAdapter euros = new AmountAdapter(null, 2, null, null);
        assertEquals("913.58", euros.format(euros.parse("913.575")));
        assertEquals("0.29", euros.format(euros.parse("0.29")));
    }

    @Test
    public void theQuartersOfABalanceAreOfferedInItsCurrencysDecimals() {
        AmountAdapter dollars = new AmountAdapter(null, 2, null, 10000000.0);
        dollars.updateAround(null);
        assertEquals("2500000.00", dollars.getItem(0).text());
        assertEquals("10000000.00", dollars.getItem(3).text());
    }
}
