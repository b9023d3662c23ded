package app.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A trade's price shows its decimals: a forex fill's five, a stock's two. */
public class QuoteFormatterTest {

    @Test
    public void aPriceShowsItsDecimals() {
        assertEquals("1.08345", QuoteFormatter.formatPrice(1.08345));
        assertEquals("190.12", QuoteFormatter.formatPrice(190.12));
    }
}
