package headers;

import atws.app.R;

import resources.ResourceStrings;

/**
 * The header texts of the portfolio's columns.
 */
public final class PortfolioHeaders {

    private PortfolioHeaders() {
    }

    /** The header of the contract column: "Contract". */
    public static String contractHeaders() {
        return ResourceStrings.getString(R.string.CONTRACT);
    }
}
