package rows;

import portfolio.Position;

import portfoliocolumns.PortfolioColumns;

/**
 * What the portfolio's cells read of a table row.
 */
public final class TableRowUtils {

    private TableRowUtils() {
    }

    /** The position a row shows (a portfolio or a partitioned portfolio row), or null for a row without one. */
    public static Position getTableRowPosition(TableRow row) {
        return PortfolioColumns.positionOf(row);
    }
}
