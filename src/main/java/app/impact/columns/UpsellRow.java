package app.impact.columns;

import watchlist.QuoteRow;

/**
 * The Impact watchlist's first row while quotes are not bulk loaded: a disclaimer that offers to
 * turn bulk loading on. It has no contract.
 */
public class UpsellRow extends QuoteRow {

    public UpsellRow() {
        super(null);
        auxRow = true;
    }

    @Override
    public String getKey() {
        return "UPSELL";
    }
}
